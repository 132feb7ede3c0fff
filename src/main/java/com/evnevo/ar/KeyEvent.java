package com.evnevo.ar;

/** Defines a physical UI Key Event. */
class KeyEvent extends UIEvent {
	public int keyCode;
	/**
	 * Always tags the event as UIEvent.KEY so handlers can tell it apart from a click.
	 */
	public KeyEvent(int keyCode) {
		type = UIEvent.KEY;
		this.keyCode = keyCode;
	}

	@Override
	public String toString() {
		return "("+keyCode+")";
	}
}
