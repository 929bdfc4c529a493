/*
 * Stores an attendee's answers to survey questions in the user database, with a Sent flag per
 * response. Rows are loaded by response id, by _id, or by session, question and attendee,
 * optionally narrowed to one answer id. getAllAnswers returns the same three-column match as a raw
 * cursor, and getSurveyResponse turns any cursor into a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class SurveyResponse extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyResponses.toString();

    public static final String SurveyResponseId = "surveyResponseId";
    public static final String SurveySessionId = "surveySessionId";
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String SurveyAnswerId = "surveyAnswerId";
    public static final String AttendeeId = "attendeeId";
    public static final String Answer = "answer";
    public static final String Time = "time";
    public static final String Sent = "sent";

    public SurveyResponse() {
        super(TABLE_NAME, "UserInfoDB.db");
    }

    public SurveyResponse(String surveyResponseId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(SurveyResponseId, surveyResponseId)
                .execute();
    }

    /**
     * The numeric id is passed as a string value to the _id condition.
     */
    public SurveyResponse(long id) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("_id", "" + id)
                .execute();
    }

    public SurveyResponse(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }

    /**
     * Adds the answer id to the session, question and attendee match, so it finds the row for one
     * particular answer rather than every answer to the question.
     */
    public SurveyResponse(String surveySessionId, String surveyQuestionId, String surveyAnswerId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(SurveySessionId, surveySessionId)
                .setWhereClause(SurveyQuestionId, surveyQuestionId)
                .setWhereClause(SurveyAnswerId, surveyAnswerId)
                .setWhereClause(AttendeeId, attendeeId)
                .execute();
    }

    /**
     * Without an answer id, this can match several rows when the attendee has more than one
     * response to the question.
     */
    public SurveyResponse(String surveySessionId, String surveyQuestionId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(SurveySessionId, surveySessionId)
                .setWhereClause(SurveyQuestionId, surveyQuestionId)
                .setWhereClause(AttendeeId, attendeeId)
                .execute();
    }

    /**
     * Moves to the first row and stops once past the last; for an empty cursor isAfterLast is
     * already true, so the list stays empty. Each record is built from the cursor alone, with no
     * position passed.
     */
    public static ArrayList<SurveyResponse> getSurveyResponse(Cursor cursor) {
        ArrayList<SurveyResponse> responseList = new ArrayList<SurveyResponse>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            SurveyResponse response = new SurveyResponse(cursor);
            responseList.add(response);
            cursor.moveToNext();
        }
        return responseList;
    }

    /**
     * A response counts as completed once its Sent flag is true.
     */
    private boolean isCompleted() {
        return getBoolean(Sent);
    }

    /**
     * Uses the same filter as the three-argument constructor, but returns the cursor to the caller
     * instead of wrapping it in a record.
     */
    public static Cursor getAllAnswers(String surveySessionId, String surveyQuestionId, String attendeeId) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(SurveyResponse.SurveySessionId, surveySessionId)
                .setWhereClause(SurveyResponse.SurveyQuestionId, surveyQuestionId)
                .setWhereClause(SurveyResponse.AttendeeId, attendeeId);
        return qb.execute();
    }
}
