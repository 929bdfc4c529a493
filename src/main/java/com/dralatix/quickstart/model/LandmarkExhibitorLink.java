/*
 * Wraps rows of the table linking landmarks to exhibitors and looks them up by landmark, by
 * exhibitor, or by a company-name search limited to one map. The finders return a cursor, except
 * getExhibitor, which returns a record built on the cursor's first row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class LandmarkExhibitorLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.LandmarkExhibitorLinks
			.toString();
	public static final String LandmarkId = "landmarkId";
	public static final String ExhibitorId = "exhibitorId";
	public static final String LandmarkExhibitorLinkId = "landmarkExhibitorLinkId";

	public boolean isHeader = false;

	public LandmarkExhibitorLink(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public LandmarkExhibitorLink(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("_id=" + _id).execute();
	}

	public LandmarkExhibitorLink(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public LandmarkExhibitorLink(String landmarkId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause(LandmarkId, landmarkId).execute();
	}
	/**
	 * Returns every link row for the exhibitor with no qmActive check, unlike the other finders
	 * here.
	 */
	public static Cursor getLandmarkForExhibitor(String exhibitorId) {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause(ExhibitorId, exhibitorId).execute();
	}
	/**
	 * Keeps only active links for the landmark. With no matching row, moveToFirst returns false
	 * and the record wraps an empty cursor. With several rows, the first one is used.
	 */
	public	static LandmarkExhibitorLink getExhibitor(String landmarkId) {
		Cursor cursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(LandmarkId, landmarkId).execute();
		cursor.moveToFirst();
		return new LandmarkExhibitorLink(cursor);
	}
	public static Cursor getLandmarkExhibitorLinksFilterByExhibitorCompany(String filter, String mapId)
	{
		// Escape quotes so the filter stays inside the LIKE literal
		String escapedFilter = filter == null ? null : filter.replace("'", "''");
		// The filter, with its quotes doubled, goes inside '%...%', so "Lab" matches any company
		// containing Lab, and a null filter becomes the text null. Rows need the link, the
		// landmark and the exhibitor active, with the landmark on mapId. They are ordered by the
		// exhibitor's sortOrder, then by company through lowerFunction.
		return new QueryBuilder()
		.setSelect("*")
		.addDistinct()
		.setFrom(TABLE_NAME)
		.setJoinClause  (QueryBuilder.JOIN_TYPE.INNER_JOIN,Landmark.TABLE_NAME , LandmarkId)
		.setJoinClause  (QueryBuilder.JOIN_TYPE.INNER_JOIN,Exhibitor.TABLE_NAME,ExhibitorId )
		.setWhereClause(Exhibitor.TABLE_NAME, "qmActive",
				"1")
				.setWhereClause(Landmark.TABLE_NAME, "qmActive",
						"1")
		        .setWhereClause(Landmark.TABLE_NAME, Landmark.MapId, mapId)
						
				.setWhereClause(TABLE_NAME, "qmActive",
						"1")
								.setWhere(
										String.format(
												Exhibitor.TABLE_NAME+".company like '%%%s%%' ", escapedFilter))
												.setOrderByWithOverride("sortOrder", Exhibitor.TABLE_NAME)
												.setOrderByWithOverride(lowerFunction("company"), Exhibitor.TABLE_NAME).execute();
	}

	/**
	 * Builds LandmarkExhibitorLink objects, one per row index. An empty
	 * cursor gives an empty list.
	 */
	public static ArrayList<LandmarkExhibitorLink> getLandmarkExhibitorLinks(
			Cursor cursor) {
		ArrayList<LandmarkExhibitorLink> exhibitorLinks = new ArrayList<LandmarkExhibitorLink>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Position i matches the row the cursor has just been moved to.
				LandmarkExhibitorLink exhibitorLink = new LandmarkExhibitorLink(
						cursor, i);
				exhibitorLinks.add(exhibitorLink);
				cursor.moveToNext();
			}
		}
		return exhibitorLinks;
	}

	public LandmarkExhibitorLink() {
		super(TABLE_NAME);
	}
}
