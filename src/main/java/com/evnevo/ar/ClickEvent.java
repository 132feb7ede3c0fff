package com.evnevo.ar;

/** Defines a physical UI Click Event. */
class ClickEvent extends UIEvent {
	public float x, y;

	/**
	 * Always tags the event as UIEvent.CLICK; x and y are the tapped point on the screen.
	 */
	public ClickEvent(float x, float y) {
		type = UIEvent.CLICK;
		this.x = x;
		this.y = y;
	}
}
