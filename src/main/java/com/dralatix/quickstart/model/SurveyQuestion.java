/*
 * Loads survey questions, either one by row id or as the ordered question list of one survey
 * through the SurveyQuestionsSurveys link table.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the SurveyQuestions table: a question and its type, which tells how it is answered.
 */
public class SurveyQuestion extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestions.toString();

	/** The values of the type column. */
	public static enum SURVEY_QUESTION_TYPE {
		RADIO_BUTTONS, CHECK_BOXES, OPEN_ENDED
	}

	public SurveyQuestion(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public SurveyQuestion(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public SurveyQuestion(long id) {
		super(TABLE_NAME);
		// Matches on the _id row id, not on surveyQuestionId.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("_id", String.valueOf(id)).execute();
	}

	/** The survey's active questions (their own columns), in the survey's order. */
	public static Cursor getSurveyQuestionsBySurveyId(String surveyId) {
		// Both the link row and the question must be active. sortOrder is taken from the link
		// table, so the order is per survey.
		String link = SurveyQuestionsSurvey.TABLE_NAME;
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, link, "surveyQuestionId")
				.setWhereClause(link, "surveyId", surveyId)
				.setWhereClause(link, "qmActive", "1")
				.setWhereClause(TABLE_NAME, "qmActive", "1")
				.setOrderByWithOverride("sortOrder", link)
				.execute();
	}
}
