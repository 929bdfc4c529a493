/*
 * Builds attendee records from the login reply JSON or from cursor rows, and runs the attendee
 * list queries. Every list query starts from activeAttendees, so only rows with qmActive 1 are
 * returned.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * Record over the Attendees table; the login reply gives the logged-in attendee as one. Lists are
 * sorted by last name, and an attendee's header is the first letter of that name.
 */
public class Attendee extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();
	/**
	 * Orders case-insensitively by last name and breaks ties by first name.
	 */
	private static final String BY_NAME = "lastName COLLATE NOCASE, firstName COLLATE NOCASE";

	public Attendee(JSONObject json) {
		super(json, TABLE_NAME);
	}

	public Attendee(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Attendee(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	private static QueryBuilder activeAttendees() {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1");
	}

	/** Every active attendee, ordered by the given column, or by name when it is null. */
	public static Cursor getAttendeesListSortBy(String column) {
		return activeAttendees().setOrderBy(column == null ? BY_NAME : column).execute();
	}

	/** Attendees whose first or last name starts with the text. */
	public static Cursor getAttendeesListFilterByNames(String text) {
		// Both names are tested against one prefix pattern: the text "Sm" gives "Sm%", which
		// matches Smith as a first or a last name.
		return activeAttendees().setWhereWithArgs("firstName LIKE ? OR lastName LIKE ?", text + "%", text + "%")
				.setOrderBy(BY_NAME).execute();
	}

	@Override
	public String getDisplayName() {
		// trim drops the joining space when one of the two parts is empty.
		return (getString("firstName") + " " + getString("lastName")).trim();
	}

	@Override
	public String getHeaderText() {
		String lastName = getString("lastName");
		// An empty last name gives an empty header instead of failing on substring.
		return TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1).toUpperCase();
	}
}
