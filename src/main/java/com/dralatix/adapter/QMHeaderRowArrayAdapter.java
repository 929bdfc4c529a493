/*
 * Shows a mixed list of header entries and records, with each kind in its own layout. isHeader
 * decides the kind of each position, and getItemViewType, isEnabled and getItemId are all built on
 * it, so headers can't be tapped and have no id. getView inflates the header layout for header
 * entries. For records, it builds a vertical wrapper with a section header (the header layout)
 * above the row layout, then hands the row to the subclass's bindContents. setFirstText writes a
 * text into the first TextView it finds inside a layout.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Header;

import java.util.List;

/**
 * A list of records and header entries. A header entry (a String, a Header, or a record whose isHeader
 * field is true) shows its text in the header layout; a record shows in the row layout, under a
 * section header when getSectionHeaderText gives one for its position.
 */
public abstract class QMHeaderRowArrayAdapter extends ArrayAdapter<Object> {

	protected Context mContext;
	protected int mRowLayout;
	protected int mHeaderLayout;
	protected Class<?> mItemClass;
	protected ListView mListView;
	private final boolean mAllowListItemClick;
	private Filter mFilter;

	public QMHeaderRowArrayAdapter(Context context, int rowLayout, int headerLayout, List<?> items,
			boolean allowListItemClick, Class<?> itemClass, ListView listView) {
		// The resource given to ArrayAdapter is never used for drawing, because getView builds
		// every view itself.
		super(context, rowLayout);
		mContext = context;
		mRowLayout = rowLayout;
		mHeaderLayout = headerLayout;
		mAllowListItemClick = allowListItemClick;
		mItemClass = itemClass;
		mListView = listView;
		// Items are added one at a time, so the adapter keeps its own list apart from the
		// caller's.
		for (Object item : items) {
			add(item);
		}
	}

	/** Sets the filter that getFilter gives, in place of the filter over the items' texts. */
	public void setFilter(Filter filter) {
		mFilter = filter;
	}

	@Override
	public Filter getFilter() {
		return mFilter != null ? mFilter : super.getFilter();
	}

	/** Shows one record in a view of the row layout. */
	protected abstract void bindContents(View view, Object item);

	/** The text of the section header above the record at this position, or null for none. */
	protected String getSectionHeaderText(int position) {
		return null;
	}

	/** The text a header entry shows. */
	protected String getHeaderText(Object item) {
		// Records give their own header text, and anything else shows its toString.
		return item instanceof ActiveRecord ? ((ActiveRecord) item).getHeaderText() : item.toString();
	}

	public boolean isHeader(int position) {
		Object item = getItem(position);
		if (item instanceof String || item instanceof Header) {
			return true;
		}
		// For other types, a public boolean field named isHeader is read by reflection. Any
		// failure gives false: no such field, a field that isn't boolean, or a null item.
		try {
			return item.getClass().getField("isHeader").getBoolean(item);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public long getItemId(int position) {
		Object item = getItem(position);
		// Only records that are not headers get their own id; every other entry returns -1.
		return item instanceof ActiveRecord && !isHeader(position) ? ((ActiveRecord) item).getId() : -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returns false because header entries are never enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mAllowListItemClick && !isHeader(position);
	}

	@Override
	public int getViewTypeCount() {
		// There are two view types, 0 for headers and 1 for rows, so ListView hands back a
		// convertView of the same kind. That is why a row's convertView can be cast to the
		// LinearLayout this method built.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (isHeader(position)) {
			View header = convertView != null ? convertView : inflater.inflate(mHeaderLayout, parent, false);
			setFirstText(header, getHeaderText(getItem(position)));
			return header;
		}
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.addView(inflater.inflate(mHeaderLayout, row, false));
			row.addView(inflater.inflate(mRowLayout, row, false));
		}
		String section = getSectionHeaderText(position);
		// The section header is hidden when there is no text for it, and shown again when a
		// recycled row gets text.
		row.getChildAt(0).setVisibility(section == null ? View.GONE : View.VISIBLE);
		setFirstText(row.getChildAt(0), section);
		bindContents(row.getChildAt(1), getItem(position));
		return row;
	}

	/**
	 * Searches depth-first and stops at the first TextView it finds, returning true. If the view
	 * contains no TextView, nothing is set and it returns false.
	 */
	private static boolean setFirstText(View view, String text) {
		if (view instanceof TextView) {
			((TextView) view).setText(text);
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (setFirstText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
