/*
 * Fragment that lists every speaker sorted by name. onCreateView lets the parent build mView, then
 * setupFragment looks up the list view, and bindListViewContents attaches a cursor adapter to it.
 * A tapped row opens the "SpeakerDetails" screen with that row's id under "ID". The cursor is held
 * in mCursor and closed when the fragment is destroyed.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.ActivityUtility;

public class SpeakersFragment extends QMListFragment {
	private SpeakerRowCursorAdapter mSpeakerAdapter;

	public SpeakersFragment() {
	}

	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must run before bindListViewContents, which calls setAdapter on the mListView assigned
		// here.
		setupFragment(mView);
		bindListViewContents(R.layout.speakers_row);
		return mView;
	}

	protected void setupFragment(View view){
		super.setupFragment(view);
		mListView = (ListView) view.findViewById(R.id.listView);
	}
	
	@Override
	protected void styleViews() {
		// Left empty so no extra styling is applied to the fragment's views.
		return;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mCursor is null if the view was never created, so closing is guarded.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	protected void bindListViewContents(int listRowLayout) {
		mCursor = Speaker.getSpeakersListSortedByName();
		// Shows the row count as a debug message; with 42 rows the text is "42 speakers found".
		if (mCursor.getCount() == 0){
			ActivityUtility.showDebugMessage(getActivity(), "No speakers found in the database");
		}else {
			ActivityUtility.showDebugMessage(getActivity(), mCursor.getCount() + " speakers found");
		}
		mSpeakerAdapter = new SpeakerRowCursorAdapter(mContext, mCursor, listRowLayout, mListView);
		mListView.setAdapter(mSpeakerAdapter);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				// The id is the row id the list reports for the tapped item, passed on under the
				// same "ID" key.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SpeakerDetails");
			}
			
		};
	}
}
