package com.evnevo.ar.gui;

/**
 * Interface to be implemented by GUI Objects.
 */
public interface ScreenObj {
	
	
	/**
	 * Each implementation paints itself onto dw, and getWidth and getHeight give the extent it
	 * covers.
	 */
	public void paint(PaintScreen dw);
	public float getWidth();
	public float getHeight();
	
}
