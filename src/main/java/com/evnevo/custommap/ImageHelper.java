package com.evnevo.custommap;

/**
 * Settings for the map image, set by MapActivity.
 */
public class ImageHelper {
	/** The factor the map image is decoded down by (BitmapFactory's inSampleSize). */
	public static float IMAGE_LEVEL = 1F;
	/**
	 * Size of the reference map that the data's MapXY points are given on: one width, the north
	 * map's height and the south map's height (HEIGHT2).
	 */
	public static float IPHONE_MAP_WIDTH, IPHONE_MAP_HEIGHT, IPHONE_MAP_HEIGHT2;
}
