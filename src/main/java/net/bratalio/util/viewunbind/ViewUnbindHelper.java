/*
 * Finds the view by id and recycles its whole subtree; an unknown id yields null, which
 * recursiveRecycle ignores.
 */
package net.bratalio.util.viewunbind;

import android.app.Activity;

/**
 * Unbinds the views of an activity's layout when it is destroyed.
 */
public class ViewUnbindHelper {

	public static void unbindReferences(Activity activity, int viewId) {
		RecycleUtils.recursiveRecycle(activity.findViewById(viewId));
	}
}
