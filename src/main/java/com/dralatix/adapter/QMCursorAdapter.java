/*
 * Gives cursor-backed lists a row wrapper that holds a section header above the subclass's row
 * layout. newView builds the wrapper, and bindView fills it: it calls bindContents and then
 * styleContents for the row, and it shows the header only at a section's first row. Subclasses
 * supply getHeaderId and getHeaderViewText to mark sections. When a subclass filters rows in
 * runQueryOnBackgroundThread, it reports the count through sendMessageHandle to the Handler given
 * by setHandler.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

/**
 * Binds cursor rows to a row layout. A row starts a section, under a header showing
 * getHeaderViewText, when its getHeaderId differs from the row before. A filter's result count
 * goes to the handler: 0 when rows matched, 1 when none did.
 */
public abstract class QMCursorAdapter extends CursorAdapter {

	protected Context mContext;
	protected int mLayout;
	/** Whether rows can be tapped. */
	protected boolean mAllowListItemClick = true;
	private int mShowType;
	private int mSearchType;
	private Handler mHandler;

	/**
	 * autoRequery goes to CursorAdapter unchanged; every subclass here passes true.
	 */
	public QMCursorAdapter(Context context, Cursor cursor, int layout, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		mLayout = layout;
	}

	protected abstract void bindContents(View view, Context context, Cursor cursor);

	protected void styleContents() {
	}

	/**
	 * The default 0 puts every row in one section; a header still shows only when
	 * getHeaderViewText returns text.
	 */
	public long getHeaderId(int position) {
		return 0;
	}

	protected String getHeaderViewText(int position) {
		return null;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Child 0 is the header and child 1 is the row layout; bindView finds both by these
		// indexes, so the order of the addView calls matters.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView header = new TextView(context);
		header.setPadding(12, 4, 12, 4);
		header.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		header.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		row.addView(header);
		// Inflating against the row with attachToRoot false gives the row layout LinearLayout
		// params; the explicit addView then attaches it.
		row.addView(LayoutInflater.from(context).inflate(mLayout, row, false));
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewGroup row = (ViewGroup) view;
		int position = cursor.getPosition();
		bindContents(row.getChildAt(1), context, cursor);
		// Runs after bindContents so that subclasses can style the views that bindContents has
		// just looked up.
		styleContents();
		String headerText = getHeaderViewText(position);
		// Position 0 always starts a section, and later rows start one only when their id differs
		// from the row above. With header ids A, A, B, the header shows at positions 0 and 2.
		boolean startsSection = headerText != null && (position == 0 || getHeaderId(position) != getHeaderId(position - 1));
		TextView header = (TextView) row.getChildAt(0);
		header.setText(headerText);
		header.setVisibility(startsSection ? View.VISIBLE : View.GONE);
		// Header lookups in subclasses read other positions of this same cursor, so the cursor is
		// moved back to the row being bound.
		cursor.moveToPosition(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mAllowListItemClick;
	}

	@Override
	public boolean isEnabled(int position) {
		return mAllowListItemClick;
	}

	public void setShowType(int showType) {
		mShowType = showType;
	}

	public void setSearchType(int searchType) {
		mSearchType = searchType;
	}

	public int getSearchType() {
		return mSearchType;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Tells the handler whether the filter matched any rows. */
	protected void sendMessageHandle(int count) {
		if (mHandler != null) {
			// The message is 0 when rows matched and 1 when none did; for example, a count of 5
			// sends 0 and a count of 0 sends 1. Without a handler, nothing is sent.
			mHandler.sendEmptyMessage(count > 0 ? 0 : 1);
		}
	}
}
