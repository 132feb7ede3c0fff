package com.evnevo.ar;

/** Defines a physical UI event. */ 	
class UIEvent {
	/**
	 * Holds one of the CLICK or KEY constants below.
	 */
	public int type;
	public static final int CLICK = 0;
	public static final int KEY = 1;
}
