/*
 * Extends the plain screen with a list: setupActivity finds it once the header bar is wired, and
 * setRowContentView remembers the row layout and binds. refresh binds again with that same layout
 * through the subclass's bindListViewContents. setListAdapter passes the screen's content view to
 * QMCommon, which fills the empty view and attaches the adapter.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;


/**
 * A screen whose content is a list (R.id.listView) of rows of one layout, with an empty view that
 * shows a picture, a title and a subtext when the list has no rows.
 */
public class QMListActivity extends QMActivity {

	protected ListView mListView;
	protected Cursor mCursor;
	protected AdapterView.OnItemClickListener onListClick;
	/**
	 * 0 until setRowContentView is called, so a refresh before then binds with layout 0.
	 */
	private int mRowLayout;

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mListView = (ListView) findViewById(R.id.listView);
	}

	/** Sets the row layout and binds the list with it. */
	protected void setRowContentView(int rowLayout) {
		mRowLayout = rowLayout;
		bindListViewContents(rowLayout);
	}

	protected int getRowLayout() {
		return mRowLayout;
	}

	protected void bindListViewContents(int rowLayout) {
	}

	/** Binds the list again. */
	public void refresh() {
		bindListViewContents(getRowLayout());
	}

	protected void showCursorCount(Cursor cursor, String tag) {
		Log.d(tag, "rows: " + (cursor == null ? 0 : cursor.getCount()));
	}

	/** Sets the list's adapter, with a text its empty view shows. */
	protected void setListAdapter(ListAdapter adapter, String emptyText) {
		// The text becomes the empty view's title, with picture resource 0 and an empty subtext.
		setListAdapter(adapter, 0, emptyText, "");
	}

	protected AdapterView.OnItemClickListener getItemClickListener() {
		return onListClick;
	}

	/** A listener that opens the component of the key for the clicked row (its id as "ID"). */
	protected AdapterView.OnItemClickListener getDetailsClickListener(final String key) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id is the adapter's row id for the clicked position; the opened screen reads
				// it from its extras under "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, key);
			}
		};
	}

	/** Sets the list's adapter and what its empty view shows. */
	protected void setListAdapter(ListAdapter adapter, int emptyImage, String emptyTitle, String emptySubtext) {
		QMCommon.setListAdapter(findViewById(android.R.id.content), mListView, adapter, emptyImage, emptyTitle, emptySubtext);
	}
}
