/*
 * Wraps rows of the table linking landmarks to events and finds them.
 * getLandmarkEventLinksFilterByEventTitle returns a cursor of active links on one map whose event
 * title contains a text, and getLandmarkEventLinks turns any such cursor into one
 * LandmarkEventLink per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class LandmarkEventLink extends ActiveRecord {
	
	public static final String TABLE_NAME =  Database.TABLES_INFO.TABLES.LandmarkEventLinks.toString();
	public static final String LandmarkId = "landmarkId";
	public static final String EventId = "eventId";
	public static final String LandmarkEventLinkId = "landmarkEventLinkId";
	
	/**
	 * Starts false, and nothing in this class sets or reads it.
	 */
	public boolean isHeader = false;
	
    public LandmarkEventLink(Cursor cursor) {
    	super(TABLE_NAME, cursor);
    }
    
    public LandmarkEventLink(long _id) {
    	super(TABLE_NAME);
    	mCursor = new QueryBuilder()
    		.setSelect("*")
        	.setFrom(TABLE_NAME)
        	.setWhere("_id=" + _id)
        	.execute();
    }

    public LandmarkEventLink(Cursor cursor, int position) {
    	super(TABLE_NAME, cursor, position);
    }
    
    /**
     * Filters on landmarkId alone, so mCursor holds every link row for that landmark.
     */
    public LandmarkEventLink(String landmarkId) {
    	super(TABLE_NAME);
    	mCursor = new QueryBuilder()
    		.setSelect("*")
        	.setFrom(TABLE_NAME)
        	.setWhereClause(LandmarkId,landmarkId)
        	.execute();
    }
    public static Cursor getLandmarkEventLinksFilterByEventTitle(String filter, String mapId)
    {
    	// Escape quotes so the filter stays inside the LIKE literal
    	String escapedFilter = filter == null ? null : filter.replace("'", "''");
    	// %% in the format gives a literal %, so the filter "Bob's" becomes title like '%Bob''s%',
    	// and a null filter is formatted as the text null. Rows need the link, its landmark and
    	// its event all active, with the landmark on mapId. Results are distinct and ordered by
    	// the event's sortOrder, startTime and endTime, then by title through lowerFunction.
    	return new QueryBuilder()
				.setSelect("*", Landmark.TABLE_NAME+"."+Landmark.MapId)
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, LandmarkId)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME, EventId)
				.setWhereClause(Event.TABLE_NAME, "qmActive",
						"1")
				.setWhereClause(Landmark.TABLE_NAME, "qmActive",
						"1")
		        .setWhereClause(Landmark.TABLE_NAME, Landmark.MapId, mapId)
				.setWhereClause(TABLE_NAME, "qmActive",
						"1")
						.setWhere(
								String.format(
										Event.TABLE_NAME+".title like '%%%s%%' ", escapedFilter))
										.setOrderByWithOverride("sortOrder", Event.TABLE_NAME)
										.setOrderByWithOverride("startTime", Event.TABLE_NAME)
										.setOrderByWithOverride("endTime", Event.TABLE_NAME)
										.setOrderByWithOverride(lowerFunction("title"), Event.TABLE_NAME).execute();
    }
    
    
    /**
     * Same walk as Landmark.getLandmarks: one record per index while the cursor steps forward.
     */
    public static ArrayList<LandmarkEventLink> getLandmarkEventLinks(Cursor cursor) {
    	ArrayList<LandmarkEventLink> landmarkEventLinks = new ArrayList<LandmarkEventLink>();
    	if (cursor.getCount() > 0) {
    	    cursor.moveToFirst();
    	    for(int i = 0; i < cursor.getCount(); i++) {
    	    	LandmarkEventLink landmarkEventLink = new LandmarkEventLink(cursor, i);
    	    	landmarkEventLinks.add(landmarkEventLink);
    	    	cursor.moveToNext();
    	    }
    	}
    	return landmarkEventLinks;
    }
    
	public LandmarkEventLink() {
    	super(TABLE_NAME);
    }
}
