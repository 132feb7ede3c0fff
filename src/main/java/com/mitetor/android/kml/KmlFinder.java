package com.mitetor.android.kml;

import android.content.Context;

import com.evnevo.macautourism.taker.ResourceTaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the map files in ResourceTaker.MAP_PATH, where they are copied from the app's assets.
 */
public class KmlFinder {

  /**
   * Copies the north and south maps from the assets to MAP_PATH, each only when it is not there
   * yet.
   */
  public static void copyMapToSd(Context context) throws IOException {
    for (String name : new String[] { ResourceTaker.MAP_NORTH, ResourceTaker.MAP_SOUTH }) {
      File file = new File(ResourceTaker.MAP_PATH, name);
      if (file.exists()) {
        continue;
      }
      file.getParentFile().mkdirs();
      InputStream in = context.getAssets().open(name);
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
          out.write(buffer, 0, n);
        }
      } finally {
        in.close();
        out.close();
      }
    }
  }

  /**
   * Returns the KmlInfo of the named .kmz file in MAP_PATH, or nothing when it is missing.
   */
  public static List<KmlInfo> findKmlFiles(String fileName) {
    List<KmlInfo> infos = new ArrayList<KmlInfo>();
    File file = new File(ResourceTaker.MAP_PATH, fileName);
    if (file.isFile()) {
      infos.add(new KmzFile(file));
    }
    return infos;
  }
}
