/*
 * Builds speaker records from cursor rows and runs the speaker list queries, all of which start
 * from activeSpeakers. That method qualifies qmActive with the table name. The qualification
 * matters in getSpeakersByEventId, where the join with EventSpeakerLinks brings in a second
 * qmActive column; both the speaker and its link must have qmActive 1.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Speakers table. Lists are sorted by last name, and a speaker's header is the
 * first letter of that name.
 */
public class Speaker extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Speakers.toString();
	private static final String BY_NAME = "lastName COLLATE NOCASE, firstName COLLATE NOCASE";

	public Speaker() {
		super(TABLE_NAME);
	}

	public Speaker(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Speaker(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	private static QueryBuilder activeSpeakers() {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause(TABLE_NAME, "qmActive", "1");
	}

	public static Cursor getSpeakersListSortedByName() {
		return activeSpeakers().setOrderBy(BY_NAME).execute();
	}

	/** The speakers linked to the event. */
	public static Cursor getSpeakersByEventId(String eventId) {
		// Joins on speakerId and keeps only speakers that have an active link row for this event.
		return activeSpeakers()
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventSpeakerLink.TABLE_NAME, "speakerId")
				.setWhereClause(EventSpeakerLink.TABLE_NAME, "eventId", eventId)
				.setWhereClause(EventSpeakerLink.TABLE_NAME, "qmActive", "1")
				.setOrderBy(BY_NAME).execute();
	}

	/** Speakers whose first or last name starts with the text. */
	public static Cursor getSpeakersListFilterByNames(String text) {
		return activeSpeakers().setWhereWithArgs("firstName LIKE ? OR lastName LIKE ?", text + "%", text + "%")
				.setOrderBy(BY_NAME).execute();
	}

	/** Speakers whose company starts with the text. */
	public static Cursor getSpeakersListFilterByCompanies(String text) {
		return activeSpeakers().setWhereWithArgs("company LIKE ?", text + "%").setOrderBy(BY_NAME).execute();
	}

	public static Cursor getSpeakersListFilterByNameAndCompanies(String text) {
		// One prefix is tested on all three columns: "Ka" matches first name Karl, last name Kahn
		// or company Kaiser.
		return activeSpeakers().setWhereWithArgs("firstName LIKE ? OR lastName LIKE ? OR company LIKE ?", text + "%", text + "%", text + "%")
				.setOrderBy(BY_NAME).execute();
	}

	/** The speakers of the event, for its Speakers tab. */
	@Override
	public Cursor getFragmentContent(String eventId) {
		return getSpeakersByEventId(eventId);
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
