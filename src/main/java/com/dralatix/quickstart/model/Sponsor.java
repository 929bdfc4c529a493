/*
 * Builds sponsor records from cursor rows and lists active sponsors. Every list uses BY_TYPE
 * order, so rows of one type come together under the header that getHeaderText returns.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Sponsors table. Lists run in sortOrder, which keeps each sponsor type together,
 * and a sponsor's header is its type.
 */
public class Sponsor extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Sponsors.toString();
	public static final String Name = "name";
	public static final String SponsorType = "sponsorType";
	public static final String LogoUrl = "logoUrl";
	/**
	 * Sorts by sortOrder first, then case-insensitively by name, so sponsors with equal sortOrder
	 * appear alphabetically.
	 */
	private static final String BY_TYPE = "sortOrder, name COLLATE NOCASE";

	public Sponsor(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Sponsor(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	private static QueryBuilder activeSponsors() {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1");
	}

	public static Cursor getSponsorsBySponsorType() {
		return activeSponsors().setOrderBy(BY_TYPE).execute();
	}

	/** Sponsors whose name holds the text. */
	public static Cursor getSponsorsFilterByName(String text) {
		// The text may appear anywhere in the name: "tech" matches "Medtech".
		return activeSponsors().setWhereWithArgs(Name + " LIKE ?", "%" + text + "%").setOrderBy(BY_TYPE).execute();
	}

	@Override
	public String getHeaderText() {
		return getString(SponsorType);
	}
}
