/*
 * Lists speakers sorted by name from a fresh database cursor on each bind, and opens
 * SpeakerDetails on a tap.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;

import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Speaker;

/**
 * A list of speakers under name headers; a tap opens the speaker's details.
 */
public class ParentActivity extends QMListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is created once in onCreate and attached again at every bind.
		onListClick = getDetailsClickListener("SpeakerDetails");
	}

	@Override
	protected void bindListViewContents(int layout) {
		// The old cursor is closed before it is replaced.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = Speaker.getSpeakersListSortedByName();
		setListAdapter(new SpeakerRowCursorAdapter(this, mCursor, layout, mListView), "No Speakers Found");
		mListView.setOnItemClickListener(onListClick);
	}
}
