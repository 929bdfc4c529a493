/*
 * Reads meeting invites from the UserInfoDB database: one by meetingId, or lists for the invitee
 * or the sender ordered by date and start time. getMeetingAndHeaders turns such a cursor into a
 * flat list for a sectioned display, inserting a header record whenever the grouping value
 * changes. getHeaderText then returns the header's grouping column.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Record over the Meetings table of UserInfoDB: one invite, from ownerId to attendeeId, with the
 * invitee's response (pending, accepted or declined).
 */
public class Meeting extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Meetings.toString();
	private static final String DB = "UserInfoDB.db";

	/**
	 * Set to true only on the copies that getMeetingAndHeaders inserts.
	 */
	public boolean isHeader = false;

	public Meeting(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, DB);
	}

	public Meeting(JSONObject json) {
		super(json, TABLE_NAME, DB);
	}

	public Meeting(String meetingId) {
		super(TABLE_NAME, DB);
		mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("meetingId", meetingId).execute();
	}

	/** The meetings others invited the attendee to. */
	public static Cursor getMeetingInvitesForAttendee(String attendeeId) {
		return new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("attendeeId", attendeeId).setWhereClause("qmActive", "1")
				.setOrderBy("meetingDate", "startTime").execute();
	}

	/** The answers to the invites the attendee sent. */
	public static Cursor getMeetingInviteResponseForOwner(String ownerId) {
		// Only answered invites are returned, so pending ones stay off the sender's list.
		return new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("ownerId", ownerId).setWhereClause("qmActive", "1")
				.setWhere("response <> 'pending'").setOrderBy("meetingDate", "startTime").execute();
	}

	/**
	 * The cursor's meetings, each change of the grouping column preceded by a header copy of the
	 * row (isHeader true).
	 */
	public static ArrayList<Object> getMeetingAndHeaders(Cursor cursor, String columnForHeader) throws NoSuchFieldException {
		ArrayList<Object> meetings = new ArrayList<Object>();
		String header = null;
		// The cursor must already be sorted by columnForHeader, because a header is added on every
		// change of value. Dates A, A, B give: header A, A, A, header B, B.
		for (int i = 0; i < cursor.getCount(); i++) {
			Meeting meeting = new Meeting(cursor, i);
			String value = meeting.getString(columnForHeader);
			if (!value.equals(header)) {
				header = value;
				// The header is a separate record over the same row, so flagging it leaves the
				// meeting itself unmarked.
				Meeting headerCopy = new Meeting(cursor, i);
				headerCopy.isHeader = true;
				headerCopy.mHeaderColumn = columnForHeader;
				meetings.add(headerCopy);
			}
			meetings.add(meeting);
		}
		return meetings;
	}

	/**
	 * This grouping column applies to meetings not built through getMeetingAndHeaders.
	 */
	private String mHeaderColumn = "meetingDate";

	@Override
	public String getHeaderText() {
		return getString(mHeaderColumn);
	}
}
