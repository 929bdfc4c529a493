/*
 * Reads venue rows from the Venues table, including finding the venue an event uses by joining
 * Events on venueId.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Venues table; events name theirs by venueId.
 */
public class Venue extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Venues.toString();

	public Venue() {
		super(TABLE_NAME);
	}

	public static Cursor getVenueByEventId(String eventId) {
		// Selects only Venues columns, since the select is TABLE_NAME.*; the where clauses keep
		// the given event id and venues whose qmActive is 1.
		return new QueryBuilder().setSelect(TABLE_NAME + ".*").setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME, "venueId")
				.setWhereClause(Event.TABLE_NAME, Event.EventId, eventId)
				.setWhereClause(TABLE_NAME, "qmActive", "1").execute();
	}
}
