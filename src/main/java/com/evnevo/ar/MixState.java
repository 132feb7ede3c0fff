package com.evnevo.ar;

/**
 * The state of the AR view: NOT_STARTED until the first drawing pass has sized the radar from the
 * screen, READY after.
 */
public class MixState {
	public static final int NOT_STARTED = 0;
	public static final int READY = 1;
	public int status = NOT_STARTED;
}
