/*
 * Carries only a type code, which defaults to 0, a click.
 */
package com.tornelin.qualevel.mixare.event;

/**
 * An input event queued for DataView: type 0 is a click, 1 a key.
 */
public class UIEvent {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
