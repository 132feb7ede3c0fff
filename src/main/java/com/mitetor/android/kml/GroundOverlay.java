package com.mitetor.android.kml;

import java.io.Serializable;

/**
 * A KML GroundOverlay: an image laid over the area of its LatLonBox, turned by rotation degrees
 * counterclockwise about the box centre. The KmlInfo tells where the image is read from.
 */
public class GroundOverlay implements Serializable {
  private static final long serialVersionUID = 1L;

  String name, image;
  double north, south, east, west, rotation;
  private KmlInfo kmlInfo;

  public String getImage() {
    return image;
  }

  public double getNorth() {
    return north;
  }

  public double getSouth() {
    return south;
  }

  public double getEast() {
    return east;
  }

  public double getWest() {
    return west;
  }

  public double getRotation() {
    return rotation;
  }

  public KmlInfo getKmlInfo() {
    return kmlInfo;
  }

  /**
   * The KmlInfo must be Serializable for the overlay to be saved in instance state.
   */
  public void setKmlInfo(KmlInfo kmlInfo) {
    this.kmlInfo = kmlInfo;
  }

  @Override
  public String toString() {
    return name;
  }
}
