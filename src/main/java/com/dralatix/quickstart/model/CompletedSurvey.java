/*
 * Looks up submitted survey sessions in the UserInfoDB database: the constructor by session alone,
 * the factory by session and attendee. Both are limited to active rows and store the cursor on the
 * record.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Record over the CompletedSurveys table of UserInfoDB: a survey session an attendee submitted.
 */
public class CompletedSurvey extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedSurveys.toString();
	private static final String DB = "UserInfoDB.db";

	public CompletedSurvey() {
		super(TABLE_NAME, DB);
	}

	/** The active completion of the survey session. */
	public CompletedSurvey(String surveySessionId) {
		// This lookup matches the session for any attendee; the factory below adds the attendee
		// condition.
		super(TABLE_NAME, DB);
		mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveySessionId", surveySessionId).setWhereClause("qmActive", "1").execute();
	}

	public static CompletedSurvey getCompletedSurveysWithSurveySessionId(String surveySessionId, String attendeeId) {
		CompletedSurvey completed = new CompletedSurvey();
		completed.mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveySessionId", surveySessionId).setWhereClause("attendeeId", attendeeId)
				.setWhereClause("qmActive", "1").execute();
		return completed;
	}
}
