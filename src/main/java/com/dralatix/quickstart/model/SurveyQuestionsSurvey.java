/*
 * Decides whether a question is required in a survey. It loads the active link row into a private
 * record, reads isRequired, and invalidates the record before returning.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the SurveyQuestionsSurveys table: a question's place in a survey.
 */
public class SurveyQuestionsSurvey extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestionsSurveys.toString();

	private SurveyQuestionsSurvey() {
		super(TABLE_NAME);
	}

	/** Whether the survey requires an answer to the question. */
	public static boolean isRequired(String surveyQuestionId, String surveyId) {
		SurveyQuestionsSurvey link = new SurveyQuestionsSurvey();
		link.mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveyQuestionId", surveyQuestionId)
				.setWhereClause("surveyId", surveyId)
				.setWhereClause("qmActive", "1")
				.execute();
		// The value is read first, because the record is invalidated on the next line.
		boolean required = link.getBoolean("isRequired");
		link.invalidate();
		return required;
	}
}
