/*
 * Walks a view tree depth first and detaches every background and image drawable, clearing each
 * drawable's callback before dropping it, then empties each group that is not an AdapterView.
 */
package net.bratalio.util.viewunbind;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables of a view tree so their bitmaps can be freed.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) return;

		// The callback is cleared while the drawable is still reachable, because after
		// setBackground(null) getBackground() no longer returns it.
		if (root.getBackground() != null) root.getBackground().setCallback(null);
		root.setBackground(null);

		if (root instanceof ImageView) {
			ImageView imageView = (ImageView) root;
			if (imageView.getDrawable() != null) imageView.getDrawable().setCallback(null);
			imageView.setImageDrawable(null);
		}

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView manages its own children.
			if (!(root instanceof AdapterView)) group.removeAllViews();
		}
	}
}
