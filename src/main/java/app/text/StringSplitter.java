/*
 * Splits a string around each literal occurrence of a pattern, found with indexOf, so the pattern
 * is not a regular expression.
 */
package app.text;

import java.util.ArrayList;
import java.util.List;

public class StringSplitter {

    public static String[] split(String s, String pattern) {
        String[] result = null;
        int i = s.indexOf(pattern);
        int j = 0;

        if (i == -1) {
            result = new String[1];
            result[0] = s;
        } else {
            List pieces = new ArrayList();
            while (i != -1) {
                pieces.add(s.substring(j, i));
                j = i + pattern.length();
                i = s.indexOf(pattern, j);
            }
            // A trailing pattern adds no empty last piece, so split("a,b,", ",") gives {"a", "b"},
            // yet ",a" gives {"", "a"}.
            if (j != s.length()) {
                pieces.add(s.substring(j));
            }
            result = (String[]) pieces.toArray(new String[pieces.size()]);
        }
        return result;
    }

}
