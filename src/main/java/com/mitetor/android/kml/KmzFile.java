package com.mitetor.android.kml;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * KML content from a .kmz file: a zip holding one .kml document and the images it refers to by
 * their path inside the zip.
 */
public class KmzFile implements KmlInfo, Serializable {
  private static final long serialVersionUID = 1L;

  private final File file;

  public KmzFile(File file) {
    this.file = file;
  }

  @Override
  public Reader getKmlReader() throws IOException {
    return new InputStreamReader(open(null), "UTF-8");
  }

  @Override
  public InputStream getImageStream(String refId) throws IOException {
    return open(refId);
  }

  /**
   * Returns the clockwise degrees (0, 90, 180 or 270) the image's EXIF orientation asks for; 0
   * when it has none or cannot be read.
   */
  @Override
  public int getImageOrientation(String refId) {
    try {
      InputStream in = open(refId);
      try {
        switch (new ExifInterface(in).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
          return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
          return 270;
        default:
          return 0;
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return 0;
    }
  }

  @Override
  public File getFile() {
    return file;
  }

  /**
   * Opens the named entry, or the first .kml entry when name is null. Closing the stream closes
   * the zip.
   */
  private InputStream open(String name) throws IOException {
    final ZipFile zip = new ZipFile(file);
    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
      ZipEntry entry = e.nextElement();
      if (name == null ? entry.getName().toLowerCase().endsWith(".kml")
          : entry.getName().equals(name)) {
        return new FilterInputStream(zip.getInputStream(entry)) {
          @Override
          public void close() throws IOException {
            super.close();
            zip.close();
          }
        };
      }
    }
    zip.close();
    throw new FileNotFoundException(file + ": " + (name == null ? "*.kml" : name));
  }
}
