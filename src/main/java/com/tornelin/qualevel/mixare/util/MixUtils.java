package com.tornelin.qualevel.mixare.util;

/**
 * Mixare Util
 * 
 * Contains some generic methods for math, string conversion
 *
 */
public class MixUtils {
	
	/**
	 * compute the angle between two x,y points
	 */	
    public static float getAngle(float x1, float y1, float x2, float y2) {
        float signum;
        float angle;
        float yd = y2 - y1;
        float xd = x2 - x1;
        float h = (float) Math.sqrt(yd * yd + xd * xd);
        float cos = xd / h;
        // acos gives 0 to 180 degrees. For example, from (0,0) to (0,-1), xd=0 and h=1, so 90
        // becomes -90.
        angle = (float) Math.toDegrees(Math.acos(cos));
        // negative angle only when the second point lies below the first
        signum = yd < 0.0F ? -1.0F : 1.0F;
        angle *= signum;
        return angle;
    }

    /**
     * parse the action text field
     */
    public static String parseAction(String input) {
        // Without a colon, indexOf returns -1, so the whole input is kept and trimmed.
        int separatorOffset = input.indexOf(':');
        String action = input.substring(separatorOffset + 1, input.length());
        return action.trim();
    }
}
