/*
 * Every instance returns the same static list.
 */
package com.android.share.opengles.iqiyigallery;

import java.util.ArrayList;

public class TrackListHolder {
	private static ArrayList<Object> trackList;

	public ArrayList<Object> getTrackList() {
		return trackList;
	}
}
