package com.mitetor.android.kml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Provide ways to obtain local and relative images referenced in KML content. This allows reading
 * KML data from either one of zipped KML file, a KML text file, or a specified cached location.
 */
public interface KmlInfo {

  /**
   * Returns a reader object for the KML content.
   */
  public Reader getKmlReader() throws IOException;

  /**
   * Provides an InputStream from which the image data is read.
   */
  public InputStream getImageStream(String refId) throws IOException;

  /**
   * Returns the orientation value to apply for the image with specified refId.
   */
  public int getImageOrientation(String refId);

  /**
   * Returns a File object representing KML content.
   */
  public File getFile();

}
