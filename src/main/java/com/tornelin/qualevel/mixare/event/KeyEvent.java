package com.tornelin.qualevel.mixare.event;

public class KeyEvent extends UIEvent {

	private int mKeyCode;

	/**
	 * Marks this UIEvent as type 1, the key type DataView handles.
	 */
	public KeyEvent(int pKeyCode) {
		setType(1);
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
