/*
 * Holds only the EventTrackLinks table name, read from the Database table enumeration.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.Database;

/**
 * The EventTrackLinks table, which puts events on tracks.
 */
public class EventTrackLink {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.EventTrackLinks.toString();
}
