/*
 * Wraps the frame's canvas so drawing code can place items by centre point and angle. Every paint
 * call saves and restores the canvas, so one item's rotation never carries over to the next.
 * setCanvas must be called for the frame before any paint method.
 */
package com.tornelin.qualevel.mixare.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The canvas of the current frame with its height, and the paint used on it. Bitmaps and texts are
 * centred on the given point and rotated around it by rotation degrees.
 */
public class PaintScreen {
	private Canvas canvas;
	private int height;
	private Paint paint = new Paint();

	public PaintScreen() {
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void paintBitmap(Bitmap bitmap, float x, float y, float rotation, float alpha) {
		// A new paint for each call keeps the bitmap alpha separate from the text paint; alpha 0.5
		// gives 127.
		Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		bitmapPaint.setAlpha((int) (alpha * 255));
		canvas.save();
		canvas.rotate(rotation, x, y);
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, bitmapPaint);
		canvas.restore();
	}

	public void paintText(String text, float size, float x, float y, float rotation, float alpha) {
		int color = paint.getColor();
		paint.setTextSize(size);
		// Scales the colour's own alpha: 0.5 on an opaque colour gives 127. The colour is restored
		// afterwards so the fade applies to this text only.
		paint.setAlpha((int) (alpha * Color.alpha(color)));
		canvas.save();
		canvas.rotate(rotation, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
		paint.setColor(color);
	}

	public void paintObj(ScreenObj obj, float x, float y, float rotation, float scale) {
		canvas.save();
		// Order matters: translate first, then rotate and scale about the new origin, so obj draws
		// around (x, y).
		canvas.translate(x, y);
		canvas.rotate(rotation);
		canvas.scale(scale, scale);
		obj.paint(this);
		canvas.restore();
	}
}
