/*
 * Lists the surveys linked to one event. It reuses ParentActivity's login check, click handling
 * and dialog, but replaces the category-based rows with a single cursor of survey links for the
 * event.
 */
package com.dralatix.conference.survey;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.survey.adapter.SurveyRowCursorAdapter;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.SurveySession;

public class EventSurveysFragment extends ParentActivity{
    private Cursor mCursor;
	private String eventId="";
	private SurveyRowCursorAdapter cursorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		Bundle bundle = getIntent().getExtras();

		// Without extras, eventId stays the empty string and the list query runs with it.
		if (bundle != null) {
			long id = bundle.getLong("ID");
			Event event = new Event(id);
			eventId = event.getString("eventId");
		}
		
		setupActivity();
		setRowContentView(R.layout.event_survey_row);
		ViewGroup headerView = (ViewGroup) findViewById(R.id.headerBarLayout);
        headerView.setVisibility(ViewGroup.GONE);
	}
	
	@Override
	protected void setBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void bindListViewContents(int rowResourceId) {
		
        
		// ParentActivity's private row list is never filled here, so its click listener reads each
		// tapped row from this cursor.
		mCursor = SurveySession.getSurveyEventLinksByEventId(eventId);
		super.showCursorCount(mCursor, "Surveys");
		
        cursorAdapter = new SurveyRowCursorAdapter(this, mCursor,
                rowResourceId, true);
        setListAdapter(cursorAdapter, "No Surveys Found");
        mListView.setOnItemClickListener(onListClick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is refreshed on return only when it already has rows.
		if(cursorAdapter.getCount() > 0) {
			refresh();
		}
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
	}

	@Override
	protected void onDestroy() {
		// This cursor is separate from ParentActivity's private one, which the super call closes
		// afterwards.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
	
    @Override
    public boolean shouldReportAnalytics() {
    	return false;
    }

    @Override
    public String[] getAnalyticsParams() {
        return new String[] {"Survey Tab"};
    }
}
