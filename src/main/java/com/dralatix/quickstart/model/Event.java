/*
 * Defines the event record and the SQLite queries that read events for lists, searches, schedules,
 * maps and loaders. Most static methods build a QueryBuilder over the events table, keep rows
 * whose qmActive is 1, and order them by sortOrder, then start time, end time and title, before
 * returning the executed Cursor. Queries that join the MySchedule table under the UserInfoDB
 * schema call Database.getInstanceWithAttachedDB first. getEvents and getEventsAndHeaders turn
 * such a cursor into Event objects, and the header version reads a static prefix length shared
 * across calls. Strings spliced directly into SQL text go through escapeSql first.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.ActiveRecordQueryType;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Event extends ActiveRecord {
	
	/**
	 * The table name comes from the Events constant of the database table enum, so every query in
	 * this class targets that one table unless it names another.
	 */
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Events.toString();

	/**
	 * getEventsByDate compares its filterType string with these constant names, so the lowercase
	 * spelling here is what callers must pass.
	 */
	public static enum EVENT_FILTER_TYPE{
		all, paid, included
	}
	
    // Column keys for the event entity
    public static final String EventId = "eventId";
    /**
     * Both session Q&A queries match this column against "1" to pick the events that allow
     * questions.
     */
    public static final String AllowSessionQA = "allowSessionQA";
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String EventDate = "eventDate";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";
    public static final String Location = "location";
    public static final String Category = "category";
    public static final String SortOrder = "sortOrder";
    public static final String Background = "background";
    public static final String Objective = "objective";
    public static final String DesignMethods = "designMethods";
    public static final String Results = "results";
    public static final String Conclusion = "conclusion";
    /**
     * getEventTracks groups on this column, so each distinct non-empty value stands for one track.
     */
    public static final String Length = "length";
    public static final String Additional1 = "additional1";
    public static final String Price = "price";
    /**
     * The paid filter keeps rows where this is "1" and the included filter keeps rows where it is
     * "0".
     */
    public static final String IsPaid = "isPaid";
    /**
     * An empty or null value marks a top-level event, and several queries keep only those; a
     * non-empty value links a sub-event to the parent found by getEventsByParentEventId.
     */
    public static final String ParentIdentifier = "parentIdentifier";
    
    public static enum TYPE_ACTION_BAR_EVENT {
    	NONE, ADD_TO_MY_SCHEDULE, ADD_TO_MY_DEVICE_CALENDAR, BOTH;
    }
    
    /**
     * getEventsAndHeaders sets this to true on the extra copy of a row that starts a new section
     * and to false on every ordinary row.
     */
    public boolean isHeader = false;

    public Event(){
        super(TABLE_NAME);
    }

	/**
	 * Loads the row whose _id equals the given id into mCursor; the id is a long, so it goes into
	 * the SQL without escaping.
	 */
	public Event(long id){
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + id).execute();
	}	
	
	/**
	 * Wraps a cursor the caller already holds, with no query of its own.
	 */
	public Event(Cursor cursor){
        super(TABLE_NAME, cursor);
    }

    // Builds the event at the given cursor position
    public Event(Cursor cursor, int indexForCurrentPosition){
        super(TABLE_NAME, cursor, indexForCurrentPosition);
    }
    
    /**
     * Looks the event up by its eventId text rather than its _id, escaping the value before it
     * goes between quotes.
     */
    public Event(String eventId){
    	super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("eventId='" + escapeSql(eventId) + "'").execute();
	}

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // For example, the input O'Neil becomes O''Neil, which SQLite reads back as the
        // single-quoted literal 'O''Neil'. A null input is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Orders by sortOrder and then title only, so start and end times play no part here, unlike
     * most other lists.
     */
    public static Cursor getEventsListOrderByTitle(){
        QueryBuilder builder = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(SortOrder + ", " + Title);

        return builder.execute();
    }
    
    public static Cursor getEventsListWithSessionQAOrderByTitle(){
        QueryBuilder builder = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AllowSessionQA, "1")
                .setWhereClause("qmActive", "1")
                .setOrderBy(SortOrder, StartTime, EndTime, Title);
        return builder.execute();
    }
    
    /**
     * Grouping on additional1 gives one row per distinct track value, and rows whose value is
     * empty or null are left out before grouping.
     */
    public static Cursor getEventTracks(){
        QueryBuilder builder = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME);
        String where = "qmActive = 1 AND " + TABLE_NAME + "." + Additional1 + " <> '' AND " + TABLE_NAME + "." + Additional1 + " is not null";
        return builder.setWhere(where).setOrderBy(SortOrder).setGroupBy(Additional1).execute();
    }
    
    /**
     * The join is a left outer join, but the condition on trackId drops every event that has no
     * link row for the requested track.
     */
    public static Cursor getEventTrackEvents(String trackId){
        QueryBuilder builder = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, EventTrackLink.TABLE_NAME, EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
        builder.setWhereClause(EventTrackLink.TABLE_NAME + ".trackId", trackId);
        builder.setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        
        return builder.execute();
    }

    public static Cursor getEventsByDate(String date, String trackId) {
        return getEventsByDate(date, trackId, null);
    }
    
    /**
     * Only top-level events on the given date are returned, because events with a parentIdentifier
     * are filtered out.
     */
    public static Cursor getEventsByDate(String date, String trackId, String filterType){ 
    	
        QueryBuilder builder = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere(String.format("eventDate = '%s'", escapeSql(date)))
                .setWhere("(parentIdentifier = '' OR parentIdentifier IS NULL)")
                .setWhereClause(TABLE_NAME + ".qmActive", "1")
                .setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        
        // The track join and condition are added only for a non-empty trackId, so a null or empty
        // trackId returns the events of every track.
        if(!TextUtils.isEmpty(trackId)){
        	builder.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId);
            builder.setWhereClause("trackId", trackId);
        }
        
        // The paid/included filter is the one given. Null or all adds
        // no condition, paid keeps isPaid 1, and included keeps isPaid 0.
        if(filterType != null && 
        		!filterType.equals(Event.EVENT_FILTER_TYPE.all.name())){
			// The comparisons are exact and case-sensitive, so any other string, such as "Paid",
			// adds no isPaid condition, just like all.
			if(filterType.equals(Event.EVENT_FILTER_TYPE.paid.name())){
				builder.setWhereClause(IsPaid, "1");
			}else if(filterType.equals(Event.EVENT_FILTER_TYPE.included.name())){
				builder.setWhereClause(IsPaid, "0");
			}
        }
        return builder.execute();
    }

    public static Cursor getEventsByParentEventId(String parentId) {
        QueryBuilder builder = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause(ParentIdentifier, parentId)
                .setWhereClause("qmActive", "1")
                .setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        return builder.execute();
    }

    /**
     * Returns only sub-events, since parentIdentifier must be set, and the events, link rows and
     * speaker must all be active.
     */
    public static Cursor getAbstractEventsBySpeakerId(String speakerId){
        QueryBuilder builder = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventSpeakerLink.TABLE_NAME, EventId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Speaker.TABLE_NAME, "speakerId", EventSpeakerLink.TABLE_NAME + ".speakerId")
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(EventSpeakerLink.TABLE_NAME, "qmActive", "1")
                .setWhereClause(Speaker.TABLE_NAME, "qmActive", "1")
                .setWhereClause(Speaker.TABLE_NAME, "speakerId", speakerId)
                .setWhere("(parentIdentifier <> '' AND parentIdentifier IS NOT NULL)")
                .setOrderByWithOverride(SortOrder, TABLE_NAME)
                .setOrderByWithOverride(StartTime, TABLE_NAME)
                .setOrderByWithOverride(EndTime, TABLE_NAME)
                .setOrderByWithOverride(lowerFunction(Title), TABLE_NAME);
        return builder.execute();
    }

    public static Cursor getEventsByLocation(String location) {
    	// The join below names a table in the UserInfoDB schema, so this call comes before the
    	// query is built.
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        // A left outer join keeps events with no schedule entry; for those rows myScheduleId comes
        // back as NULL.
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);
        builder.setWhereClause(TABLE_NAME, "qmActive", "1");
        builder.setWhereClause(TABLE_NAME, Location, location);
        builder.setOrderBy(SortOrder, TABLE_NAME + "." +StartTime);
        return builder.execute();
    }

    // static method to return EventsDetails for Sessions List
    public static Cursor getEventsList() {
    	
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
        builder.setOrderBy(SortOrder + ", " + StartTime);
        return builder.execute();
    }
    
    public static Cursor getEventsByAttendeeId(String attendeeId) {
        Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        QueryBuilder builder = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
                "UserInfoDB." + MySchedule.TABLE_NAME,
                "objectId", EventId);
        builder.setWhereClause("attendeeId", attendeeId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
        // The start and end columns are qualified with the events table, while sortOrder is passed
        // as it is.
        builder.setOrderBy(SortOrder, TABLE_NAME + "." + StartTime,
                TABLE_NAME + "." + EndTime);
        return builder.execute();
    }
    
    // static method to return EventsDetails for  ListFilterByTitle
    public static Cursor getEventsListFilterByTitle(String filterString) { 
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        String escapedFilter = escapeSql(filterString);
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
        builder.setWhere("(parentIdentifier = '' OR parentIdentifier IS NULL)");

        // The two patterns match a title that starts with the filter or a word inside it that
        // follows a space. For example, the filter car matches Cardiology Update and Heart care
        // but not Scar tissue.
        builder.setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%s%%' ", escapedFilter), 
        		String.format(TABLE_NAME + "." + Title + " like '%% %s%%' ", escapedFilter));
    	builder.setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        return builder.execute();
    }
    
    // static method to return EventsDetails which has subevents no matter what's the value of parentIdentifier
    public static Cursor getEventsListWithSubEventsFilterByTitle(String filterString) { 
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        String escapedFilter = escapeSql(filterString);
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");

        builder.setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%s%%' ", escapedFilter), 
        		String.format(TABLE_NAME + "." + Title + " like '%% %s%%' ", escapedFilter));
    	builder.setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        return builder.execute();
    }
    
    public static Cursor getEventsListFilterByTitleWithLandmark(String filterString) { 
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        String escapedFilter = escapeSql(filterString);
    	// DISTINCT collapses the repeats that the landmark inner join would produce for an event
    	// linked to several landmark rows.
    	QueryBuilder builder = new QueryBuilder()
    	        .setSelect(TABLE_NAME + ".*", "myScheduleId").addDistinct()
    	        .setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
                "UserInfoDB." + MySchedule.TABLE_NAME,
                "objectId", EventId);
        // Only events with an active landmark whose tableReference is the event marker and whose
        // tableId equals the eventId survive this join.
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME,
                "tableId", TABLE_NAME + "." + EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
    	builder.setWhereClause(Landmark.TABLE_NAME, "qmActive", "1");
        builder.setWhereClause(Landmark.TABLE_NAME, "tableReference", Landmark.TABLE_EVENT);
    	builder.setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%s%%' ", escapedFilter), 
    			String.format(TABLE_NAME + "." + Title + " like '%% %s%%' ", escapedFilter));
        builder.setOrderBy(SortOrder, StartTime, EndTime,
                lowerFunction(Title));
        return builder.execute();
    }
    
    public static Cursor getEventsListFilterByDescription(String filterString) { 
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        String escapedFilter = escapeSql(filterString);
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");

        // Uses the same start-of-text and start-of-word patterns as the title search, but matches
        // them against the description column.
        builder.setWhereOr(String.format(TABLE_NAME + "." + Description + " like '%s%%' ", escapedFilter), 
        		String.format(TABLE_NAME + "." + Description + " like '%% %s%%' ", escapedFilter));
    	builder.setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
        return builder.execute();
    }
    
    // static method to return EventsDetails for Sessions List with Session Q&A
    public static Cursor getEventsListWithSessionQAFilterByTitle(String filterString) { 
        String escapedFilter = escapeSql(filterString);
        QueryBuilder builder = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AllowSessionQA, "1")
                .setWhereOr(String.format(TABLE_NAME + "." + Title + " like '%s%%' ", escapedFilter), 
                		String.format(TABLE_NAME + "." + Title + " like '%% %s%%' ", escapedFilter))
                .setWhereClause("qmActive", "1")
    	        .setOrderBy(SortOrder, StartTime, EndTime, Title);
        return builder.execute();
    }
    // static method to return EventsDetails for Events Whats On Now List
    public static Cursor getEventsWhatsOnNow(int plusNexMins) { 
    	
    	// Both timestamps are Unix seconds, matching the unixepoch modifier the SQL applies to the
    	// stored start and end times.
    	long timeStamp = System.currentTimeMillis()/1000;
    	// For example, plusNexMins of 30 adds 1800 seconds to the current time.
    	long timeStampPlus = timeStamp + (plusNexMins * 60); // plusNexMins is in minutes
    	
    	Calendar date = new GregorianCalendar();
    	date.set(Calendar.HOUR_OF_DAY, 0);
    	date.set(Calendar.MINUTE, 0);
    	date.set(Calendar.SECOND, 0);
    	date.set(Calendar.MILLISECOND, 0);
    	// Moving midnight to the start of the next day gives the end of today in local time.
    	date.add(Calendar.DAY_OF_MONTH, 1);
    	
    	long mindnight = date.getTimeInMillis()/1000;
    	
    	// keep the window within today
    	if (timeStampPlus > mindnight) {
    		// The window then ends one second before the next day starts, so it never reaches into
    		// tomorrow, and results stay limited to today's eventDate.
    		timeStampPlus = mindnight - 1;   		 
    	}
    	
    	// eventDate is compared with today's date written as yyyy-MM-dd, so rows stored in another
    	// format will not match.
    	String currentDateTimeString = DateTimeExtensions.formatTime(timeStamp, "yyyy-MM-dd");  
    	
    	String startDateTimeColumnName = TABLE_NAME + "." + StartTime;
    	String endDateTimeColumnName = TABLE_NAME + "." + EndTime;    	
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        QueryBuilder builder = new QueryBuilder().setSelect("*, myScheduleId").setFrom(TABLE_NAME);
        builder.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId);//since we need all events and there may not be a reference, must be left outer
        builder.setWhereClause(TABLE_NAME + ".qmActive", "1");
        builder.setWhere("(parentIdentifier = '' OR parentIdentifier IS NULL)");
        builder.setWhereClause("eventDate", currentDateTimeString);
        // Since now+window is never below now, the first group reduces to start <= now+window and
        // the second to end >= now. Together they keep any event that overlaps the span from now
        // to now+window.
        builder.setWhere(String.format("(datetime('%d', 'unixepoch') >= datetime(" + startDateTimeColumnName + ", 'unixepoch') or datetime('%d', 'unixepoch') >= datetime(" + startDateTimeColumnName + ", 'unixepoch')) " +
        		"and (datetime('%d', 'unixepoch') <= datetime(" + endDateTimeColumnName + ", 'unixepoch') or datetime('%d', 'unixepoch') <= datetime(" + endDateTimeColumnName + ", 'unixepoch'))", timeStamp,timeStampPlus, timeStamp, timeStampPlus));        
    	builder.setOrderBy(SortOrder, StartTime, EndTime, lowerFunction(Title));
    	
        return builder.execute();
    }
    
    // static method to return EventsDetails for Speakers List
    public static Cursor getEventsListBySpeakerId(String speakerId){
    	
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
        // The query starts from the event-speaker link table and joins events and speakers, so an
        // event appears once for each link row to the given speaker.
        QueryBuilder builder = new QueryBuilder().setSelect("events.*, myScheduleId")
                .setFrom(Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString())
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME, EventId)   
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Speakers.toString(), "speakerId")
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MySchedule.TABLE_NAME, "objectId", EventId)   
                .setWhere(String.format("speakers.speakerId='%s' and events.qmActive='1'", escapeSql(speakerId)))
                .setOrderByWithOverride(SortOrder, TABLE_NAME)
                .setOrderByWithOverride(StartTime, TABLE_NAME)
                .setOrderByWithOverride(EndTime, TABLE_NAME)
                .setOrderByWithOverride(lowerFunction(Title), TABLE_NAME);
        return builder.execute();
    }

    /**
     * Starts from the landmark-event link table, and all three tables must be active for an event
     * to appear.
     */
    public static Cursor getEventsByLandmarkId(String landmarkId) {
        QueryBuilder builder = new QueryBuilder().setSelect(TABLE_NAME + ".*")
                .setFrom(LandmarkEventLink.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME,
                        "landmarkId")
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME,
                        EventId)
                .setWhereClause(Landmark.TABLE_NAME, "landmarkId",
                        landmarkId)
                .setWhereClause(TABLE_NAME,
                        "qmActive", "1")
                .setWhereClause(Landmark.TABLE_NAME,
                        "qmActive", "1")
                .setWhereClause(LandmarkEventLink.TABLE_NAME,
                        "qmActive", "1")
                .setOrderByWithOverride(SortOrder, TABLE_NAME)
                .setOrderByWithOverride(StartTime, TABLE_NAME)
                .setOrderByWithOverride(EndTime, TABLE_NAME)
                .setOrderByWithOverride(lowerFunction(Title), TABLE_NAME);
        return builder.execute();
    }
    
    // Builds an Event for each row of the cursor
    public static ArrayList<Event> getEvents(Cursor aEventsCursor) {
    	// An empty cursor yields an empty list. Otherwise each Event is built from row index i
    	// while the cursor is stepped in the same order, and the cursor ends past the last row.
    	ArrayList<Event> allEvents = new ArrayList<Event>();
        if (aEventsCursor.getCount() > 0) {
            aEventsCursor.moveToFirst();
            for (int i = 0; i < aEventsCursor.getCount(); i++) {
            	Event event = new Event(aEventsCursor, i);
                allEvents.add(event);
                aEventsCursor.moveToNext();
            }
        }
        return allEvents;
    }

    /**
     * The value -1 means unset. Only a positive value truncates section names, and once set it
     * stays for the life of the process.
     */
    private static int NUMBER_OF_CHARARCTERS_FOR_HEADER = -1;

    // Builds the event list with a header entry inserted before each new section
    public static ArrayList<Event> getEventsAndHeaders(Cursor aEventsCursor,
                                                       String aColumnNameForSectionList, int iNumOfCharactersForHeader) throws NoSuchFieldException {

    	ArrayList<Event> allEvents = new ArrayList<Event>();
        
        // Only the first positive value passed to any call is kept, so later calls with another
        // length still use the first one.
        setNumberOfCharactersForHeader(iNumOfCharactersForHeader);
        
        String headerName = "";
        if (aEventsCursor.getCount() > 0) {
            aEventsCursor.moveToFirst();
            for (int i = 0; i < aEventsCursor.getCount(); i++) {
            	Event event = new Event(aEventsCursor, i);

                try {
                    String currentHeaderName = event
                            .getString(aColumnNameForSectionList);
                    // For example, with a length of 1, the section values Apple, Avocado and
                    // Banana give the prefixes A, A and B.
                    if(NUMBER_OF_CHARARCTERS_FOR_HEADER > 0 && currentHeaderName.length() >=  NUMBER_OF_CHARARCTERS_FOR_HEADER){
                    	currentHeaderName = currentHeaderName.substring(0, NUMBER_OF_CHARARCTERS_FOR_HEADER);
                    }
                    // If Different Header
                    if (!(currentHeaderName.equals(headerName)) || currentHeaderName.length() <= 0) {
                        headerName = currentHeaderName;
                        event.isHeader = true;
                        allEvents.add(event);
                        // A second Event for the same row is built so the header entry and the row
                        // entry are separate objects with their own isHeader values.
                        event = new Event(aEventsCursor, i);
                        event.isHeader = false;
                        allEvents.add(event);
                    } else { // If same header
                        event.isHeader = false;
                        allEvents.add(event);
                    }
                    aEventsCursor.moveToNext();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return allEvents;
    }

    public static Cursor getAllDates(String trackId){
        QueryBuilder builder = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(TABLE_NAME + ".qmActive", "1")
                .setWhere("(parentIdentifier = '' OR parentIdentifier IS NULL)")
                .setOrderBy(EventDate)
                .setGroupBy(EventDate);
        
        if(!TextUtils.isEmpty(trackId)){
        	builder.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EventTrackLink.TABLE_NAME, EventId);
        	builder.setWhereClause(EventTrackLink.TABLE_NAME + ".trackId", trackId);
        }
        
        return builder.execute();
    }

    // Returns the event location, followed by the venue name when one is found
    public static final String getEventLocationWithVenue(Event event) {
        String venueName = "";
        try {
            Cursor venueCursor = Venue.getVenueByEventId(event.getString(EventId));
            if (venueCursor.moveToFirst()) {
                venueName = venueCursor.getString(venueCursor.getColumnIndex("name"));
            }
            venueCursor.close();
        } catch (Exception e) {
            // the venue is optional; fall back to the event location only
        }
        String location = event.getString(Location);
        // For example, location Hall A with venue Main gives Hall A - Main. An empty location with
        // venue Main gives just Main, and with no venue the location is returned unchanged.
        if (!TextUtils.isEmpty(location) && !TextUtils.isEmpty(venueName)) {
            location = location + " - " + venueName;
        } else if (!TextUtils.isEmpty(venueName)) {
            location = location + venueName;
        }
        return location;
    }

    public static int getNumberOfCharactersForHeader(){
        return NUMBER_OF_CHARARCTERS_FOR_HEADER;
    }

    private static void setNumberOfCharactersForHeader(int numberOfCharactersForHeader) {
        // The static value is written only while it still holds the initial -1 and the new value
        // is positive.
        if(NUMBER_OF_CHARARCTERS_FOR_HEADER <0 && numberOfCharactersForHeader > 0) {
            NUMBER_OF_CHARARCTERS_FOR_HEADER = numberOfCharactersForHeader;
        }
    }

    @Override
    public String getDisplayName(){
        return getString(Event.Title);
    }

	@Override
	public Cursor getFragmentContent(String contentId) {
		Cursor response = null;
        // A content id with a colon is read as a parent reference and the text after the first
        // colon is the parent eventId, so parent:E12 returns the active sub-events of E12.
        // Otherwise the id is matched directly against eventId.
        if(contentId.contains(":")){
            String parentEventId = contentId.split(":")[1];
            response = getEventsByParentEventId(parentEventId);
        } else {
            response = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive = 1 AND " + EventId + "='" + escapeSql(contentId) + "'").execute();
        }
        return response;
	}
	
	/**
     * Returns the content to populate the loader dependent on the requested query type.
     *
     * @param query The Query Type that the LoaderManager.LoaderCallback is requesting data for.
     * @param args  An Array Objects required as arguments for the specified query type.
     */
    public static Cursor getLoaderContent(ActiveRecordQueryType.QUERY_TYPES query, String[] args) throws IllegalStateException {

        Cursor contentCursor = null;

        switch (query) {

            // This case expects args to hold the date, the trackId and the filterType in that
            // order. Any other query type returns null.
            case EVENTS_GET_EVENTS_BY_DATE:
                contentCursor = getEventsByDate(args[0], args[1], args[2]);
                break;
            default:
                break;
        }
        return contentCursor;
    }

}
