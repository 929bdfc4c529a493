/*
 * Reads poll answers kept in the separate UserInfoDB database, so each answer query opens its
 * QueryBuilder on that database rather than the default one. The lookups by session and question
 * store their cursor in mCursor of a new record. isPollCompleted compares the attendee's answered
 * question ids against the survey's question list in the main database.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.HashSet;

/**
 * Record over the CompletedPolls table of UserInfoDB: a poll question an attendee answered in a
 * session.
 */
public class CompletedPoll extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.CompletedPolls.toString();
	private static final String DB = "UserInfoDB.db";

	public CompletedPoll() {
		super(TABLE_NAME, DB);
	}

	/** The active completion of the poll question in the session. */
	public CompletedPoll(String surveySessionId, String surveyQuestionId) {
		// This lookup matches any attendee; getCompletedPollsWithSurveyTemplateEventLinkId adds
		// the attendee condition.
		super(TABLE_NAME, DB);
		mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveySessionId", surveySessionId).setWhereClause("surveyQuestionId", surveyQuestionId)
				.setWhereClause("qmActive", "1").execute();
	}

	public static CompletedPoll getCompletedPollsWithSurveyTemplateEventLinkId(String surveySessionId, String surveyQuestionId, String attendeeId) {
		CompletedPoll completed = new CompletedPoll();
		completed.mCursor = new QueryBuilder(Globals.context, DB).setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveySessionId", surveySessionId).setWhereClause("surveyQuestionId", surveyQuestionId)
				.setWhereClause("attendeeId", attendeeId).setWhereClause("qmActive", "1").execute();
		return completed;
	}

	/** Whether the attendee answered every question of the session's poll. */
	public static boolean isPollCompleted(SurveySession session, String attendeeId) {
		// The answered ids are collected first, so each question check below is a set lookup.
		HashSet<String> answered = new HashSet<String>();
		Cursor c = new QueryBuilder(Globals.context, DB).setSelect("surveyQuestionId").setFrom(TABLE_NAME)
				.setWhereClause("surveySessionId", session.getString(SurveySession.SurveySessionId))
				.setWhereClause("attendeeId", attendeeId).setWhereClause("qmActive", "1").execute();
		while (c.moveToNext()) {
			answered.add(c.getString(0));
		}
		c.close();
		// The questions come from the main database (a QueryBuilder with no database argument),
		// while the answers came from UserInfoDB.
		Cursor questions = new QueryBuilder().setSelect("surveyQuestionId").setFrom(Database.TABLES_INFO.TABLES.SurveyQuestionsSurveys.toString())
				.setWhereClause("surveyId", session.getString(SurveySession.SurveyId)).setWhereClause("qmActive", "1").execute();
		// Starts false when the survey has no active questions, so an empty survey never counts as
		// completed. Otherwise every question must be answered: questions q1 and q2 with answers
		// {q1} give false.
		boolean completed = questions.getCount() > 0;
		while (questions.moveToNext()) {
			completed &= answered.contains(questions.getString(0));
		}
		questions.close();
		return completed;
	}
}
