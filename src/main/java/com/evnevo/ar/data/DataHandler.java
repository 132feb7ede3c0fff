package com.evnevo.ar.data;

import com.evnevo.ar.Marker;
import com.evnevo.ar.MixView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the markers sorted by distance, nearest first.
 */
public class DataHandler {
	private List<Marker> markerList = new ArrayList<Marker>();

	public void addMarker(Marker ma) {
		markerList.add(ma);
	}

	/**
	 * Sorts the markers by their last distance and activates only the nearest getMaxObjects() of
	 * the selected categories.
	 */
	public void updateActivations() {
		Collections.sort(markerList);
		int n = 0;
		for (Marker ma : markerList) {
			boolean selected = MixView.selectedid.contains(ma.catId);
			ma.setActive(selected && n < ma.getMaxObjects());
			if (selected) n++;
		}
	}

	public int getMarkerCount() {
		return markerList.size();
	}

	public Marker getMarker(int i) {
		return markerList.get(i);
	}
}
