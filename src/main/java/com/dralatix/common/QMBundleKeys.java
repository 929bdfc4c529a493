package com.dralatix.common;

/**
 * Keys of the values screens hand each other in bundles.
 */
public class QMBundleKeys {
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";
	/** Set on the login screen's bundle when a screen asks the user to log in. */
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "applicationStartRequestForLogin";
}
