/*
 * Activity that lists the speakers of one event, picked by the long "ID" extra of its launching
 * intent. It wraps that id in an Event, binds that event's speakers to a SpeakerRowCursorAdapter
 * with section headers off, and hides the header bar. On destroy it closes the speaker cursor and
 * invalidates the Event.
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;

public class EventSpeakersFragment extends ParentActivity {
	private SpeakerRowCursorAdapter mSpeakerAdapter;
	private Cursor mCursor;
	private Event mEvent;

	public EventSpeakersFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);

		Bundle extras = getIntent().getExtras();
		// getLong returns 0 when the "ID" key is absent, but getExtras returns null when the
		// intent has no extras, so callers must always put the id.
		long eventId = extras.getLong("ID");
		
		mEvent = new Event(eventId);
		
		setupActivity();
		setRowContentView(R.layout.speakers_row);

		ViewGroup headerBar = (ViewGroup) findViewById(R.id.headerBarLayout);
		headerBar.setVisibility(View.GONE);
	}

	@Override
	protected void setBackground() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	protected void bindListViewContents(int listRowResource) {
		// The query is keyed by the Event's "eventId" string field, not by the numeric intent id
		// directly.
		mCursor = Speaker.getSpeakersByEventId(mEvent.getString("eventId"));

		mSpeakerAdapter = new SpeakerRowCursorAdapter(this, mCursor, listRowResource,
				mListView);
		// With headers off, getHeaderId returns 0 for every row, so the whole list forms one
		// group.
		mSpeakerAdapter.setShowHeaders(false);

		super.setListAdapter(mSpeakerAdapter, "No Speakers Found");
		mListView.setOnItemClickListener(onListClick);
		mListView.requestFocus();
	}

	protected void onDestroy() {
		super.onDestroy();
		// mCursor stays null if bindListViewContents never ran, hence the check.
		if (mCursor != null) {
			mCursor.close();
		}
		if(mEvent != null){
			mEvent.invalidate();
		}
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	@Override
	public String[] getAnalyticsParams() {
		return new String[] {"Speaker Tab"};
	}
}
