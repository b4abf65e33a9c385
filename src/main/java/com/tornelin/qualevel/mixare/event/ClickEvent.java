/*
 * Records a click's screen coordinates as a UIEvent of type 0. The coordinates stay changeable
 * through the setters and print as "(x,y)", for example "(12.0,5.5)".
 */
package com.tornelin.qualevel.mixare.event;

public class ClickEvent extends UIEvent {

	private float mEventX, mEventY;

	public ClickEvent(float pX, float pY) {
		// Marks this UIEvent as type 0; KeyEvent sets type 1.
		setType(0);
		mEventX = pX;
		mEventY = pY;
	}

	public float getX() {
		return mEventX;
	}

	public float getY() {
		return mEventY;
	}

	public void setX(float pX) {
		mEventX = pX;
	}

	public void setY(float pY) {
		mEventY = pY;
	}

	@Override
	public String toString() {
		return "(" + mEventX + "," + mEventY + ")";
	}

}
