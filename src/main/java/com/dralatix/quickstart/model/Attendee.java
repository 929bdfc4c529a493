package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * Record over the Attendees table; the login reply gives the logged-in attendee as one.
 */
public class Attendee extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();

	public Attendee(JSONObject json) {
		super(json, TABLE_NAME);
	}
}
