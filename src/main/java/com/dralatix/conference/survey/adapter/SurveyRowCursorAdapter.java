/*
 * Binds each cursor row as a survey session built from the cursor at its current position, drawn
 * by a new SurveyRowPopulator for each bind.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.subevent.adapter.SurveyRowPopulator;
import com.dralatix.quickstart.model.SurveySession;

/**
 * Survey session rows of a cursor, drawn by SurveyRowPopulator.
 */
public class SurveyRowCursorAdapter extends QMCursorAdapter {

	/**
	 * autoRequery is passed through to the base cursor adapter unchanged.
	 */
	public SurveyRowCursorAdapter(Context context, Cursor cursor, int layout, boolean autoRequery) {
		super(context, cursor, layout, autoRequery);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		new SurveyRowPopulator(context).populate(view, new SurveySession(cursor, cursor.getPosition()));
	}
}
