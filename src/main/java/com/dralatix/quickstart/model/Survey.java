/*
 * Reads survey rows from the default database by surveyId or _id, or turns a cursor into a list of
 * Survey records. Polls and surveys share the table and are told apart by the IsPoll column.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Survey extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Surveys.toString();
	
	public static final String SurveyId = "surveyId";
	public static final String Title = "title";
	public static final String SortOrder = "sortOrder";
	public static final String IsPoll = "isPoll";

	public Survey() {
		super(TABLE_NAME);
	}
	
	public Survey(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public Survey(Cursor cursor, int cursorPosition) {
		super(TABLE_NAME, cursor, cursorPosition);
	}
	
	/**
	 * The id is escaped and quoted before it goes into the where clause; no database name is
	 * passed, unlike the user-database models.
	 */
	public Survey(String surveyTemplateId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setWhere(SurveyId + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(surveyTemplateId)))
					.execute();
			
	}
	
	public Survey(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setWhere("_id="+_id)
					.execute();
	}
	
	/**
	 * Each record is bound to its row index, and an empty cursor yields an empty list.
	 */
	public static ArrayList<Survey> getSurveys(Cursor c) {
		ArrayList<Survey> surveyTemplates = new ArrayList<Survey>();
		if(c.getCount() > 0) {
			c.moveToFirst();
			for(int i=0;i<c.getCount();i++) {
				Survey surveyTemplate = new Survey(c, i);
				surveyTemplates.add(surveyTemplate);
				c.moveToNext();
			}
		}
		return surveyTemplates;
	}
	
	/**
	 * Rows with IsPoll false count as surveys.
	 */
	public boolean isSurvey(){
		return !getBoolean(IsPoll);
	}

}
