/*
 * Lists one date's events, optionally limited to the track in the intent. Subclasses give the date
 * through getCurrentDate. Every call to bindListViewContents replaces the cursor and the adapter,
 * and taps go to the EventDetails screen.
 */
package com.dralatix.conference.event;

import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Event;

/**
 * A list of the top-level events of one date (getCurrentDate); a tap opens the event's details.
 */
public class ParentActivity extends QMListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set in onCreate and attached to the list each time the list is bound.
		onListClick = getDetailsClickListener("EventDetails");
	}

	/** The date (yyyy-MM-dd) whose events the list shows. */
	protected String getCurrentDate() {
		return "";
	}

	@Override
	protected void bindListViewContents(int layout) {
		// The earlier cursor is closed before it is replaced, so rebinding never leaves it open.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = Event.getEventsByDate(getCurrentDate(), getIntent().getStringExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID));
		// The empty-list message shows when the date has no events.
		setListAdapter(new EventRowCursorAdapter(this, mCursor, layout), 0, getString(R.string.events_empty), "");
		mListView.setOnItemClickListener(onListClick);
	}
}
