/*
 * Passes its arguments straight to the header-row base, and draws each item that is not a header
 * as a survey session.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.subevent.adapter.SurveyRowPopulator;
import com.dralatix.quickstart.model.SurveySession;

import java.util.List;

/**
 * A survey or poll list: Header entries in the header layout, survey sessions in the row layout
 * drawn by SurveyRowPopulator.
 */
public class SurveyHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	public SurveyHeaderRowAdapter(Context context, int rowLayout, int headerLayout, List<?> items,
			boolean allowListItemClick, Class<?> itemClass, ListView listView) {
		super(context, rowLayout, headerLayout, items, allowListItemClick, itemClass, listView);
	}

	@Override
	protected void bindContents(View view, Object item) {
		// Every row item must be a SurveySession, or the cast throws. A new populator is made for
		// each bind from the adapter's context.
		new SurveyRowPopulator(mContext).populate(view, (SurveySession) item);
	}
}
