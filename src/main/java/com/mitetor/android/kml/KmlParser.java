/*
 * Pulls GroundOverlay elements out of a KML document with an XmlPullParser. readFile walks the
 * parser events and opens a new overlay at each GroundOverlay start tag. It hands every start tag
 * inside that overlay to readValue and adds the overlay to the list at its end tag. Leaf values
 * are stored straight into the overlay's package fields. KmlInfo is never set here, so callers
 * attach it themselves.
 */
package com.mitetor.android.kml;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the GroundOverlay elements of a KML document.
 */
public class KmlParser {

  /**
   * Returns the file's ground overlays in document order and closes the reader.
   */
  public List<GroundOverlay> readFile(Reader reader) throws IOException,
      XmlPullParserException {
    List<GroundOverlay> overlays = new ArrayList<GroundOverlay>();
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(reader);
      GroundOverlay overlay = null;
      // getName is null on text events, which the literal-first equals calls tolerate.
      for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
        String tag = parser.getName();
        if (type == XmlPullParser.START_TAG) {
          if ("GroundOverlay".equals(tag)) {
            overlay = new GroundOverlay();
          } else if (overlay != null) {
            readValue(overlay, tag, parser);
          }
        } else if (type == XmlPullParser.END_TAG
            && "GroundOverlay".equals(tag)) {
          overlays.add(overlay);
          overlay = null;
        }
      }
    } finally {
      // Closed even when parsing throws.
      reader.close();
    }
    return overlays;
  }

  // Tags of other elements inside the overlay (Icon, LatLonBox, ...) are passed over.
  private void readValue(GroundOverlay overlay, String tag,
      XmlPullParser parser) throws IOException, XmlPullParserException {
    if ("name".equals(tag)) {
      // nextText leaves the parser on this element's end tag, so the loop's next() resumes after
      // it. Values are trimmed, and an element that is absent leaves the field null or 0.
      overlay.name = parser.nextText().trim();
    } else if ("href".equals(tag)) {
      overlay.image = parser.nextText().trim();
    } else if ("north".equals(tag)) {
      // A non-numeric value throws NumberFormatException out of readFile, after the reader is
      // closed.
      overlay.north = Double.parseDouble(parser.nextText().trim());
    } else if ("south".equals(tag)) {
      overlay.south = Double.parseDouble(parser.nextText().trim());
    } else if ("east".equals(tag)) {
      overlay.east = Double.parseDouble(parser.nextText().trim());
    } else if ("west".equals(tag)) {
      overlay.west = Double.parseDouble(parser.nextText().trim());
    } else if ("rotation".equals(tag)) {
      overlay.rotation = Double.parseDouble(parser.nextText().trim());
    }
  }
}
