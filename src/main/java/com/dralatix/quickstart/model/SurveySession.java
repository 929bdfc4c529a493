/*
 * Reads survey and poll session rows from the local database and turns them into cursors, model
 * objects or header-grouped lists for display. Each static query builds a QueryBuilder chain over
 * this table, usually left-joining Survey and Event, filtering on activity, publish, poll and
 * time-window flags, and ordering by event timing and sort order. Instances wrap a cursor row, so
 * isCompleted and the header helpers read columns through ActiveRecord getters.
 * getSurveySessionsAndHeaders consumes a cursor from one of the queries and interleaves Header
 * objects with sessions; the My Schedule query also needs a second database attached first.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class SurveySession extends ActiveRecord{
	
	/**
	 * Table name comes from the Database table enum, so it matches the name the schema uses for
	 * this table.
	 */
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveySessions.toString();
	
	/**
	 * Column-name constants used both as ActiveRecord getter keys and as SQL fragments in the
	 * queries below.
	 */
	public static final String EventId = "eventId";
	public static final String SurveySessionId = "surveySessionId";
	public static final String SurveyId = "surveyId";
	public static final String Publish = "publish";
	public static final String SortOrder = "sortOrder";
	public static final String Url = "url";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
    public static final String MultipleSubmission = "multipleSubmission";
	

	public SurveySession() {
		super(TABLE_NAME);
	}
	
	public SurveySession(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	/**
	 * Wraps the row at pos of a cursor the caller already holds; getSurveySessions and
	 * getSurveySessionsAndHeaders build one instance per row this way.
	 */
	public SurveySession(Cursor cursor, int pos) {
		super(TABLE_NAME, cursor, pos);
	}

	public SurveySession(String surveyTemplateEventLinkId) {
		super(TABLE_NAME);
		// quotes in the id are doubled so it stays a single SQL string literal
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("surveyTemplateEventLinkId='"+String.valueOf(surveyTemplateEventLinkId).replace("'", "''")+"'").execute();
	}
	
	/**
	 * The id is a long, so it can be concatenated into the where clause without quoting.
	 */
	public SurveySession(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id="+_id).execute();
	}


	/**
	 * A session counts as event-bound whenever its eventId column is non-empty; general sessions
	 * store an empty eventId.
	 */
	public boolean isEventSurveySession(){
		return !TextUtils.isEmpty(this.getString(EventId));
	}
	/**
	 * Returns false at once if the session has no objectId or allows multiple submissions. With no
	 * pollQuestionId, the linked Survey decides the path: a survey looks for a CompletedSurvey for
	 * this session and the current attendee, otherwise CompletedPoll checks the whole poll. With a
	 * pollQuestionId, only that single question's completion record is looked up.
	 */
	public boolean isCompleted(String pollQuestionId){
        boolean isCompleted = false;
        String surveySessionId = this.getObjectId();

        if( !TextUtils.isEmpty(surveySessionId)
            && !this.getBoolean(MultipleSubmission) ){

            if( TextUtils.isEmpty(pollQuestionId) ){

                Survey survey = new Survey(this.getString(SurveySession.SurveyId));
                // isSurvey is read into a local before invalidate so the survey's answer is kept
                // after the record is invalidated.
                boolean isSurvey = survey.isSurvey();
                survey.invalidate();

                if( isSurvey ){
                    CompletedSurvey surveyCompleted = CompletedSurvey.getCompletedSurveysWithSurveySessionId(surveySessionId,
                                                                                                             User.getUserAttendeeId());
                    isCompleted = surveyCompleted.exists();
                } else {
                    isCompleted = CompletedPoll.isPollCompleted(this,
                                                                User.getUserAttendeeId());
                }

            } else {

                CompletedPoll pollCompleted = CompletedPoll.getCompletedPollsWithSurveyTemplateEventLinkId(surveySessionId, pollQuestionId, User.getUserAttendeeId());
                isCompleted = pollCompleted.exists();
            }
        }

        return isCompleted;
	}

	/**
	 * Active rows only, grouped by event id and then by sort order, with no publish or time
	 * filter.
	 */
	public static Cursor getSurveyEventLinks() {
		return new ActiveRecord.QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1").setOrderBy(EventId,SortOrder).execute();		
	}
	/**
	 * Non-poll sessions tied to an event: the where clause drops rows whose eventId is empty or
	 * null, and all three tables must be active. There is no publish or time-window filter, unlike
	 * the getAll queries.
	 */
	public static Cursor getEventSurveySessions() {
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Event.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", "0")
												.setWhere(TABLE_NAME+"."+EventId+" <> '' AND "+TABLE_NAME+"."+EventId+" is not null")
												.setOrderByWithOverride("startTime",Event.TABLE_NAME)
												.setOrderByWithOverride("endTime",Event.TABLE_NAME)
												.setOrderByWithOverride(SortOrder,TABLE_NAME)
												.setOrderByWithOverride("title",Event.TABLE_NAME)
												.execute();
	}
	/**
	 * Same query as getEventSurveySessions except it keeps rows whose survey isPoll is 1.
	 */
	public static Cursor getEventPollSessions() {
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Event.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", "1")
												.setWhere(TABLE_NAME+"."+EventId+" <> '' AND "+TABLE_NAME+"."+EventId+" is not null")
												.setOrderByWithOverride("startTime",Event.TABLE_NAME)
												.setOrderByWithOverride("endTime",Event.TABLE_NAME)
												.setOrderByWithOverride(SortOrder,TABLE_NAME)
												.setOrderByWithOverride("title",Event.TABLE_NAME)
												.execute();
	}
	/**
	 * Published, active, non-poll sessions whose window contains the current moment. Event is
	 * left-joined but its qmActive is not filtered, so sessions with no event are kept too.
	 */
	public static Cursor getAllSurveySessions() {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		// Current time in whole seconds, formatted so that text comparison matches time order; for
		// example "2023-05-01 09:00:00" sorts before "2023-05-01 10:00:00", which makes the >=
		// startTime and <= endTime checks work on stored strings in the same format.
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		return new ActiveRecord.QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
		.setWhereClause(TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".isPoll", "0")
		.setWhereClause(TABLE_NAME+"."+Publish, "1")
		.setWhere("'"+time+"' >= "+startTime)
		.setWhere("'"+time+"' <= "+endTime)
		.setOrderByWithOverride("startTime",Event.TABLE_NAME)
		.setOrderByWithOverride("endTime",Event.TABLE_NAME)
		.setOrderByWithOverride(SortOrder,TABLE_NAME)
		.setOrderByWithOverride("title",Event.TABLE_NAME)
		.setOrderByWithOverride(EventId,TABLE_NAME)
		.execute();		
	}
	
	/**
	 * Published sessions with an empty eventId that are open right now. isPoll is passed as the
	 * text "0" or "1" and picks surveys or polls.
	 */
	public static Cursor getAllGeneralSurveySessions(String isPoll) {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", isPoll)
												.setWhereClause(TABLE_NAME+"."+Publish, "1")
												.setWhereClause(TABLE_NAME+"."+SurveySession.EventId, "")
												.setWhere("'"+time+"' >= "+startTime)
												.setWhere("'"+time+"' <= "+endTime)
												.setOrderByWithOverride(SortOrder,TABLE_NAME)
												.setOrderByWithOverride(SortOrder,Survey.TABLE_NAME)
												.setOrderByWithOverride("title",Survey.TABLE_NAME)
												.execute();		
	}

	public static Cursor getAllSurveyInMyScheduleSessions(String isPoll) {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		
		// Schema prefix for the attached database; MySchedule is joined through this prefix.
		String dbNameInternal = "UserInfoDB";

		// attach a database to the currently opened database
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		
		// The join matches MySchedule.objectId to this table's eventId, and the where clauses keep
		// only rows scheduled by the current attendee, so only sessions for events in the user's
		// schedule and inside their time window are returned.
		QueryBuilder qb = new ActiveRecord.QueryBuilder()
		.setSelect("*").setFrom(TABLE_NAME)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
				dbNameInternal + "." + MySchedule.TABLE_NAME, "objectId", EventId)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
		.setWhereClause(TABLE_NAME+".qmActive", "1")
		.setWhereClause(Event.TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".isPoll", isPoll)
		.setWhereClause(TABLE_NAME+"."+SurveySession.Publish, "1")
		.setWhere(MySchedule.TABLE_NAME + ".attendeeId"
				+ " = '" + User.getUserAttendeeId() + "'")
		.setWhere(MySchedule.TABLE_NAME + ".objectId"+" = "+TABLE_NAME+"."+EventId)
		.setWhere("'"+time+"' >= "+startTime)
		.setWhere("'"+time+"' <= "+endTime)
		.setOrderByWithOverride("eventDate", Event.TABLE_NAME)
		.setOrderByWithOverride("startTime", Event.TABLE_NAME)
		.setOrderByWithOverride("endTime", Event.TABLE_NAME)
		.setOrderByWithOverride(SortOrder, TABLE_NAME)
		.setOrderByWithOverride(SortOrder,Survey.TABLE_NAME)
		.setOrderByWithOverride("title", Event.TABLE_NAME)
		.setOrderByWithOverride(EventId, TABLE_NAME);
		
		return qb.execute();		
	}
	

	/**
	 * Published sessions of unpaid events (Event.isPaid 0) with a non-empty eventId that are open
	 * right now, sorted by event date first.
	 */
	public static Cursor getAllSurveyFreeSessions(String isPoll) {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(TABLE_NAME+".qmActive", "1")
												.setWhereClause(Event.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", isPoll)
												.setWhereClause(TABLE_NAME+"."+Publish, "1")
												.setWhereClause(Event.TABLE_NAME+".isPaid", "0")
												.setWhere(TABLE_NAME+"."+EventId+" <> ''")
												.setWhere("'"+time+"' >= "+startTime)
												.setWhere("'"+time+"' <= "+endTime)
												.setOrderByWithOverride("eventDate", Event.TABLE_NAME)	
												.setOrderByWithOverride("startTime",Event.TABLE_NAME)
												.setOrderByWithOverride("endTime",Event.TABLE_NAME)
												.setOrderByWithOverride(SortOrder,TABLE_NAME)
												.setOrderByWithOverride(SortOrder,Survey.TABLE_NAME)
												.setOrderByWithOverride("title",Event.TABLE_NAME)
												.setOrderByWithOverride(EventId,TABLE_NAME)
												.execute();
	}
	
	
	/**
	 * Published, active polls open right now, both event-bound and general, since eventId is not
	 * filtered.
	 */
	public static Cursor getAllPollSessions() {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		return new ActiveRecord.QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
		.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
		.setWhereClause(TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME+".isPoll", "1")
		.setWhereClause(TABLE_NAME+"."+Publish, "1")
		.setWhere("'"+time+"' >= "+startTime)
		.setWhere("'"+time+"' <= "+endTime)
		.setOrderByWithOverride("startTime",Event.TABLE_NAME)
		.setOrderByWithOverride("endTime",Event.TABLE_NAME)
		.setOrderByWithOverride(SortOrder,TABLE_NAME)
		.setOrderByWithOverride("title",Event.TABLE_NAME)
		.setOrderByWithOverride(EventId,TABLE_NAME).execute();	
	}
	

	/**
	 * General (empty eventId) published non-poll sessions, with no time-window filter, ordered by
	 * session sort order and then survey title.
	 */
	public static Cursor getGeneralSurveySessions() {
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", "0")
												.setWhereClause(TABLE_NAME+"."+Publish, "1")
												.setWhereClause(TABLE_NAME+"."+SurveySession.EventId, "")
												.setOrderByWithOverride(SortOrder,TABLE_NAME)
												.setOrderByWithOverride("title",Survey.TABLE_NAME)
												.execute();		
	}
	
	/**
	 * Poll version of getGeneralSurveySessions; its first sort key is passed without a table
	 * override.
	 */
	public static Cursor getGeneralPollSessions() {
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setJoinClause(ActiveRecord.QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Survey.TABLE_NAME, SurveyId)
												.setWhereClause(Survey.TABLE_NAME+".qmActive", "1")
												.setWhereClause(Survey.TABLE_NAME+".isPoll", "1")
												.setWhereClause(TABLE_NAME+"."+SurveySession.EventId, "")
												.setWhereClause(TABLE_NAME+"."+Publish, "1")
												.setOrderBy(SortOrder)
												.setOrderByWithOverride("title",Survey.TABLE_NAME)
												.execute();		
	}
	
	/**
	 * Published sessions of one event that are open right now, ordered by sortOrder and then
	 * eventId.
	 */
	public static Cursor getSurveyEventLinksByEventId(String eventId) {
		String startTime = TABLE_NAME+"."+StartTime;
		String endTime = TABLE_NAME+"."+EndTime;
		String time = DateTimeExtensions.formatTime(System.currentTimeMillis()/1000, "yyyy-MM-dd HH:mm:ss");
		return new ActiveRecord.QueryBuilder()
												.setSelect("*")
												.setFrom(TABLE_NAME)
												.setWhereClause("eventId",eventId)
												.setWhere("'"+time+"' >= "+startTime)
												.setWhere("'"+time+"' <= "+endTime)
												.setWhereClause("publish","1")
												.setOrderBy("sortOrder",EventId)
												.execute();	
	}


	@Override
	public Cursor getFragmentContent(String objectId) {
		return getSurveyEventLinksByEventId(objectId);
	}
	
	@Override
	public String getHeaderText() {
		return super.getHeaderText();
	}

	/**
	 * Builds one SurveySession per row, in cursor order; an empty cursor yields an empty list. The
	 * cursor must not be null because getCount is called directly.
	 */
	public static ArrayList<SurveySession> getSurveySessions(Cursor cursor) {
		ArrayList<SurveySession> surveySessions = new ArrayList<SurveySession>();
		
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			// Each object is built from index i, and moveToNext keeps the cursor position in step
			// with i.
			for( int i=0; i < cursor.getCount(); i++ ) {
				SurveySession qSurveySession = new SurveySession(cursor, i);
				surveySessions.add(qSurveySession);
				cursor.moveToNext();
			}
		}
		return surveySessions;
	}
	
	/**
	 * Walks the cursor and inserts at most two headers: one before the first row with an empty
	 * eventId and one before the first event-bound row. For rows with eventIds "", "", "E1", "E2"
	 * the result is Header(General), s1, s2, Header(Sessions for "E1"), s3, s4. A null or empty
	 * cursor gives an empty list.
	 */
	public static ArrayList<Object> getSurveySessionsAndHeaders(Cursor cursor , String mainHeader) throws NoSuchFieldException {
		
		ArrayList<Object> surveyTemplateEventLinks = new ArrayList<Object>();
		// These flags make each header appear once per group rather than once per event, so all
		// event rows share the header built from the first event row.
		boolean hasAddedGeneralHeader = false;
		boolean hasAddedEventHeader = false;

		if( cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			for(int i=0; i < cursor.getCount(); i++){
				SurveySession surveySession = new SurveySession(cursor, i);

				try {
					String header = surveySession.getString(SurveySession.EventId);
					if(header.length() == 0){
						if(!hasAddedGeneralHeader){
							// The header type comes from getSurveyHeaderType, so with an empty
							// eventId it is "General" when the survey exists and "" when it does
							// not.
							Header sHeader = new Header(getSurveyHeaderType(surveySession.getString(SurveySession.SurveyId),header),header);
							surveyTemplateEventLinks.add(sHeader);
							
							SurveySession nextObject = new SurveySession(cursor,i);
							surveyTemplateEventLinks.add(nextObject);
							hasAddedGeneralHeader = true;
						}else{
							surveyTemplateEventLinks.add(surveySession);
						}
					}else{
						if(!hasAddedEventHeader){
							Header sHeader = new Header(getSurveyHeaderType(surveySession.getString(SurveySession.SurveyId),header),header);
							// A non-empty mainHeader replaces the computed type for the event
							// header only; the general header always uses the computed type.
							if(mainHeader.length() > 0){
								sHeader = new Header(mainHeader,header);
							}
							surveyTemplateEventLinks.add(sHeader);
							
							SurveySession nextObject = new SurveySession(cursor,i);
							surveyTemplateEventLinks.add(nextObject);
							hasAddedEventHeader = true;
						}else{
							surveyTemplateEventLinks.add(surveySession);
						}						
					}
					
					// Advancing happens inside the try, after the row has been added.
					cursor.moveToNext();
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		
		return surveyTemplateEventLinks;
	}
	
	/**
	 * Same grouping with no main header override, so the event header uses the computed type.
	 */
	public static ArrayList<Object> getSurveySessionsAndHeaders(Cursor cursor ) throws NoSuchFieldException {
		return getSurveySessionsAndHeaders(cursor,"");
	}

	/**
	 * Returns "" when no Survey with surveyId exists, otherwise "General" for an empty eventId and
	 * "Sessions" for any other. For example, an existing survey with eventId "E1" gives
	 * "Sessions".
	 */
	public static String getSurveyHeaderType(String surveyId, String eventId) {
		String headerType = "";
		Survey survey = new Survey(surveyId);
		if(survey.exists()){
			survey.isSurvey();
			
			if(TextUtils.isEmpty(eventId)){
				headerType = "General";
			}else{
				headerType = "Sessions";
			}
		}
		// invalidate runs whether or not the survey exists, and before the result is returned.
		survey.invalidate();
		return headerType;
	}
}
