/*
 * A list fragment: onCreateView inflates getFragmentLayout and finds the list. Subclasses then
 * bind rows through bindListViewContents and setListAdapter, both of which need mView and
 * mListView from that step. mContext is the activity the fragment was last attached to.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;

/**
 * A fragment whose content is a list (R.id.listView) with an empty view, like QMListActivity.
 */
public class QMListFragment extends QMFragment {

	protected Context mContext;
	protected View mView;
	protected ListView mListView;
	protected Cursor mCursor;
	/** The row layout the list is bound with. */
	protected int mLayout;
	/**
	 * Row that goToListViewPosition scrolls to; it starts at 0, the top of the list.
	 */
	protected int mListPositionToRemember = 0;
	protected AdapterView.OnItemClickListener onListClick;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container, since the fragment manager adds the returned view itself.
		mView = inflater.inflate(getFragmentLayout(), container, false);
		mListView = (ListView) mView.findViewById(R.id.listView);
		return mView;
	}

	protected void bindListViewContents(int layout) {
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}

	/** Sets the list's adapter and what its empty view shows. */
	protected void setListAdapter(ListAdapter adapter, int emptyImage, String emptyTitle, String emptySubtext) {
		QMCommon.setListAdapter(mView, mListView, adapter, emptyImage, emptyTitle, emptySubtext);
	}

	/** Scrolls back to the row last opened. */
	protected void goToListViewPosition() {
		mListView.setSelection(mListPositionToRemember);
	}

	public void launchDetailsActivity(Bundle bundle, String key) {
		// Uses the hosting activity, so it must be called while the fragment is attached.
		QMCommon.launchDetailsActivity(getActivity(), bundle, key);
	}
}
