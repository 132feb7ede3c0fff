package com.evnevo.custommap;

import android.graphics.Matrix;

import com.mitetor.android.kml.GroundOverlay;

/**
 * The shown map and where its image lies on the screen, shared by MapDisplay and LocationLayer.
 * Conversions work in place on float[2] arrays holding {x, y} or {longitude, latitude}.
 */
public class DisplayState {
	private static final double METERS_PER_DEGREE = 6371000 * Math.PI / 180;

	private final Matrix imageToScreen = new Matrix();
	private GroundOverlay map;
	private int imageWidth, imageHeight;

	/**
	 * Takes a newly loaded map image of the given size, keeping the zoom level.
	 */
	void setMap(GroundOverlay map, int width, int height) {
		float zoom = getZoomLevel();
		this.map = map;
		imageWidth = width;
		imageHeight = height;
		imageToScreen.setScale(zoom, zoom);
	}

	public Matrix getImageToScreenMatrix() {
		return imageToScreen;
	}

	/** Screen pixels per image pixel. */
	public float getZoomLevel() {
		return imageToScreen.mapRadius(1);
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/** Ground meters per image pixel. */
	public float getMetersPerPixel() {
		return (float) ((map.getNorth() - map.getSouth()) * METERS_PER_DEGREE / imageHeight);
	}

	/**
	 * Degrees clockwise from the screen's up to north: the overlay's counterclockwise rotation.
	 */
	public float computeNorthHeading() {
		return map == null ? 0 : (float) map.getRotation();
	}

	public void convertGeoToImageCoordinates(float[] p) {
		double cLon = (map.getEast() + map.getWest()) / 2, cLat = (map.getNorth() + map.getSouth()) / 2;
		double k = Math.cos(Math.toRadians(cLat));
		// Turn the point back by the overlay's rotation about the box centre, in ground units.
		double[] d = rotate((p[0] - cLon) * k, p[1] - cLat, -map.getRotation());
		p[0] = (float) ((cLon + d[0] / k - map.getWest()) / (map.getEast() - map.getWest()) * imageWidth);
		p[1] = (float) ((map.getNorth() - cLat - d[1]) / (map.getNorth() - map.getSouth()) * imageHeight);
	}

	void convertImageToGeoCoordinates(float[] p) {
		double cLon = (map.getEast() + map.getWest()) / 2, cLat = (map.getNorth() + map.getSouth()) / 2;
		double k = Math.cos(Math.toRadians(cLat));
		double lon = map.getWest() + p[0] / imageWidth * (map.getEast() - map.getWest());
		double lat = map.getNorth() - p[1] / imageHeight * (map.getNorth() - map.getSouth());
		double[] d = rotate((lon - cLon) * k, lat - cLat, map.getRotation());
		p[0] = (float) (cLon + d[0] / k);
		p[1] = (float) (cLat + d[1]);
	}

	private static double[] rotate(double x, double y, double degrees) {
		double r = Math.toRadians(degrees);
		return new double[] { x * Math.cos(r) - y * Math.sin(r), x * Math.sin(r) + y * Math.cos(r) };
	}

	public void convertGeoToScreenCoordinates(float[] p) {
		convertGeoToImageCoordinates(p);
		convertImageToScreenCoordinates(p);
	}

	public void convertImageToScreenCoordinates(float[] p) {
		imageToScreen.mapPoints(p);
	}

	/**
	 * Converts a MapXY point, given on the reference map of IPHONE_MAP_WIDTH by IPHONE_MAP_HEIGHT
	 * (north) or IPHONE_MAP_HEIGHT2 (south), to the screen.
	 */
	public void convertImageToScreenCoordinates(float[] p, boolean isNorth) {
		p[0] *= imageWidth / ImageHelper.IPHONE_MAP_WIDTH;
		p[1] *= imageHeight / (isNorth ? ImageHelper.IPHONE_MAP_HEIGHT : ImageHelper.IPHONE_MAP_HEIGHT2);
		convertImageToScreenCoordinates(p);
	}

	void convertScreenToImageCoordinates(float[] p) {
		Matrix screenToImage = new Matrix();
		imageToScreen.invert(screenToImage);
		screenToImage.mapPoints(p);
	}
}
