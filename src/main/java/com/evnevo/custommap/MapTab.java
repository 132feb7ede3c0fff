/*
 * Public-field record of one map tab's ids, coordinates and name.
 */
package com.evnevo.custommap;

public class MapTab {
	public int id;
	public int mid;
	public float[] MapXY;
	public float[] Locations;
	public float[] GeoLocations;
	public String name;
}
