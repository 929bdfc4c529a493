/*
 * Reports whether a notes screen is configured by checking Globals.detailComponents for the
 * MyNotesListing key; FROM_TYPE names events as the only note source.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.configuration.Globals;

/**
 * The user's notes on events; the notes screens are not part of this app.
 */
public class MyNote {
	public static enum FROM_TYPE {
		EVENT_TYPE
	}

	/** Whether a notes component is configured. */
	public static boolean isComponentEnabled() {
		return Globals.detailComponents.containsKey("MyNotesListing");
	}
}
