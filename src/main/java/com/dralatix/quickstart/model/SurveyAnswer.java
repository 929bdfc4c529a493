/*
 * Lists a question's active answer choices by sortOrder and wraps each row as a record. selected
 * and response are fields held on the object, not read from the row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the SurveyAnswers table: one choice of a question. While a survey is answered it
 * also holds whether the attendee picked it, and the text of an open-ended answer.
 */
public class SurveyAnswer extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyAnswers.toString();

	/**
	 * selected starts false and response null until the attendee answers.
	 */
	public boolean selected = false;
	public String response;

	/** An answer without a row: the holder of an open-ended text. */
	public SurveyAnswer() {
		super(TABLE_NAME);
	}

	/** Reads its row at once: the factory closes the cursor when the question's answers are built. */
	public SurveyAnswer(Cursor cursor) {
		super(TABLE_NAME, cursor);
		exists();
	}

	/** The question's active choices in their order. */
	public static Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId) {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("surveyQuestionId", surveyQuestionId)
				.setWhereClause("qmActive", "1")
				.setOrderBy("sortOrder")
				.execute();
	}
}
