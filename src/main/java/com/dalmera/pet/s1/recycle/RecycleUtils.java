package com.dalmera.pet.s1.recycle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Frees the images of a screen that is being destroyed.
 */
public class RecycleUtils {

	/**
	 * Drops the background and image drawables of the view and all its children, so their bitmaps
	 * can be collected.
	 * @param root
	 */
	public static void recursiveRecycle(View root) {
		// A null root ends the recursion quietly, at the top or for a child.
		if (root == null) {
			return;
		}

		root.setBackgroundDrawable(null);

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;

			// Depth-first over the whole tree. Every view loses its background, and only
			// ImageViews also lose their image.
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}

}
