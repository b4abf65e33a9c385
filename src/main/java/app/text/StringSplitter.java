package app.text;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {

    /**
     * Splits on the literal pattern text, not a regular expression, and keeps empty pieces between
     * adjacent separators.
     */
    public static String[] split(String s, String pattern) {
        String[] arrayOfString = null;
        int i = s.indexOf(pattern);
        int j = 0;

        if (i == -1) {
            arrayOfString = new String[1];
            arrayOfString[0] = s;
        } else {
            List localList = new ArrayList();
            while (i != -1) {
                String str = s.substring(j, i);
                localList.add(str);
                j = i + pattern.length();
                i = s.indexOf(pattern, j);
            }
            // A trailing separator adds no empty piece: "a,b," gives [a, b], while ",a" still
            // gives ["", a].
            if (j != s.length()) {
                localList.add(s.substring(j));
            }
            arrayOfString = (String[]) localList.toArray(new String[localList.size()]);
        }
        return arrayOfString;
    }

}
