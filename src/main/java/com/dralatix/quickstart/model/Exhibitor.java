/*
 * Loads one exhibitor by id, or runs the exhibitor list queries. All list queries start from
 * activeExhibitors and sort by the lowercased company name built with lowerFunction. The search
 * methods differ only in column and pattern, and pass both to filter.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Exhibitors table. Lists are sorted by company; a company or name search finds the
 * text anywhere in it, a booth, country or product origin search at its start.
 */
public class Exhibitor extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Exhibitors.toString();
	public static final String Company = "company";
	public static final String Booth = "booth";
	public static final String Country = "country";
	public static final String ProductOrigin = "productOrigin";
	public static final String LogoUrl = "logoUrl";

	public Exhibitor(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Exhibitor(String exhibitorId) {
		super(TABLE_NAME);
		// Unlike the list queries, the lookup by id does not require qmActive 1, so an inactive
		// exhibitor is still found.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("exhibitorId", exhibitorId).execute();
	}

	private static QueryBuilder activeExhibitors() {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1");
	}

	public static Cursor getExhibitorsListSortedByCompany() {
		return activeExhibitors().setOrderBy(lowerFunction(Company)).execute();
	}

	public static Cursor getExhibitorsListFilterByCompany(String text) {
		// The company text is wrapped in %, so "tech" matches "Biotech Inc". The other searches
		// only append %, so they match from the start of the value.
		return filter(Company, "%" + text + "%");
	}

	public static Cursor getExhibitorsListFilterByCountry(String text) {
		return filter(Country, text + "%");
	}

	public static Cursor getExhibitorsListFilterByProductOrigin(String text) {
		return filter(ProductOrigin, text + "%");
	}

	public static Cursor getExhibitorsListFilterByBooth(String text) {
		return filter(Booth, text + "%");
	}

	private static Cursor filter(String column, String pattern) {
		// The text is passed as a bound argument. Only the column name is concatenated, and
		// callers of this private method pass only this class's column constants.
		return activeExhibitors().setWhereWithArgs(column + " LIKE ?", pattern).setOrderBy(lowerFunction(Company)).execute();
	}
}
