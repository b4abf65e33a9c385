package com.tornelin.qualevel.mixare.event;

public class KeyEvent extends UIEvent {

	private int mKeyCode;

	/**
	 * Unlike ClickEvent, sets no event type.
	 */
	public KeyEvent(int pKeyCode) {
		super();
		mKeyCode = pKeyCode;
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public void setKeyCode(int pKeyCode) {
		mKeyCode = pKeyCode;
	}

	@Override
	public String toString() {
		return "(" + mKeyCode + ")";
	}
}
