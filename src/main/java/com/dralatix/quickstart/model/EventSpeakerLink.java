/*
 * Record class for rows of the event-speaker link table, with the column names used to query it. A
 * row can be wrapped from an existing cursor at a position, loaded by eventSpeakerLinkId, or
 * created empty with only the table name set.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class EventSpeakerLink extends ActiveRecord {
	
	public static final String TABLE_NAME =  Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString();
	
	public static final String EventId = "eventId";
	public static final String SpeakerId = "speakerId";
	public static final String SpeakerCategoryId = "speakerCategoryId";
	public static final String EventSpeakerLinkId = "eventSpeakerLinkId";

    public EventSpeakerLink(Cursor cursor, int position) {
    	super(TABLE_NAME, cursor, position);
    }
    
    public EventSpeakerLink(String eventSpeakerLinkId) {
    	super(TABLE_NAME);
    	// Matches on eventSpeakerLinkId alone, and the query's cursor is kept in mCursor.
    	mCursor = new QueryBuilder()
    		.setSelect("*")
        	.setFrom(TABLE_NAME)
        	.setWhereClause(EventSpeakerLinkId, eventSpeakerLinkId)
        	.execute();
    }
    
	public EventSpeakerLink() {
    	super(TABLE_NAME);
    }
}
