package com.dralatix.common;

/**
 * Keys of the values screens hand each other in bundles.
 */
public class QMBundleKeys {
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";
	/** Set on the login screen's bundle when a screen asks the user to log in. */
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "applicationStartRequestForLogin";
	/** The eventId of the event a details screen opens, beside its row id under "ID". */
	public static final String EVENT_ID = "eventId";
	/** The scope a search screen starts with, as its SEARCH_ constants number them. */
	public static final String SEARCH_INDEX = "searchIndex";
}
