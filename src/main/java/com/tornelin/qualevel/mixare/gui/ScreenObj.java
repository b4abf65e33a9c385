/*
 * Something drawable on a PaintScreen that reports its own width and height.
 */
package com.tornelin.qualevel.mixare.gui;

public interface ScreenObj {
	public void paint(PaintScreen paintScreen);
	public float getHeight();
	public float getWidth();
}
