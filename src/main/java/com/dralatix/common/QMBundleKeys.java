package com.dralatix.common;

/**
 * Keys of the values screens hand each other in bundles.
 */
public class QMBundleKeys {
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";
}
