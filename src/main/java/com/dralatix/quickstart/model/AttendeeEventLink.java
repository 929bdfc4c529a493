/*
 * Wraps one attendee-to-event link from server JSON as a record of the AttendeeEventLinks table,
 * whose name comes from the Database table list.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * A link from an attendee to an event of the attendee's schedule, as the server sends it.
 */
public class AttendeeEventLink extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString();

	public AttendeeEventLink(JSONObject json) {
		super(json, TABLE_NAME);
	}
}
