/*
 * Wraps another ScreenObj, painting it shifted right by half its width and reporting double its
 * size. prepare must run before paint or the size getters.
 */
package com.tornelin.qualevel.mixare.marker;

import com.tornelin.qualevel.mixare.gui.PaintScreen;
import com.tornelin.qualevel.mixare.gui.ScreenObj;

public class Label implements ScreenObj {
	private float mHeight;
	private float mWidth;
	private float mX;
	private float mY;
	private ScreenObj screenObj;

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	@Override
	public void paint(PaintScreen paintScreen) {
		paintScreen.paintObj(screenObj, mX, mY, 0, 1);
	}

	public void prepare(ScreenObj pObj) {
		screenObj = pObj;
		float w = screenObj.getWidth();
		float h = screenObj.getHeight();
		// For a 40×10 object, x becomes 20 and the label is 80×20.
		mX = w / 2;
		mY = 0;
		mWidth = w * 2;
		mHeight = h * 2;
	}
}
