/*
 * Draws exhibitor cursor rows as company and booth text. When the list is filtered, it runs a new
 * database query chosen by the search type. Each bind stores the row's text views in fields that
 * styleContents then styles, so styling acts on the views of the most recently bound row and must
 * follow bindContents.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.utility.TextUtility;

/**
 * An exhibitor row: company and booth. Filtering searches the column of the search type: 0
 * company, 1 country, 2 product origin, 3 booth (the search screens' SEARCH_ values).
 */
public class ExhibitorRowCursorAdapter extends QMCursorAdapter {

	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_PRODUCT_ORIGIN = 2;
	public static final int SEARCH_BOOTH = 3;

	protected TextView mCompanyTextView, mBoothTextView;

	/** flags as CursorAdapter's; rows take taps only when allowListItemClick is true. */
	public ExhibitorRowCursorAdapter(Context context, Cursor cursor, int layout, int flags, boolean allowListItemClick) {
		// Of the CursorAdapter flags, only FLAG_AUTO_REQUERY is kept, and it becomes the base
		// class's auto-requery boolean.
		super(context, cursor, layout, (flags & CursorAdapter.FLAG_AUTO_REQUERY) != 0);
		mAllowListItemClick = allowListItemClick;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Exhibitor exhibitor = new Exhibitor(cursor);
		mCompanyTextView = (TextView) view.findViewById(R.id.exhibitorRowCompany);
		mBoothTextView = (TextView) view.findViewById(R.id.exhibitorRowBooth);
		String booth = exhibitor.getString(Exhibitor.Booth);
		TextUtility.setText(mCompanyTextView, exhibitor.getString(Exhibitor.Company));
		// An empty or null booth leaves the booth line blank instead of showing a bare Booth
		// label.
		TextUtility.setText(mBoothTextView, TextUtils.isEmpty(booth) ? "" : "Booth " + booth);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mCompanyTextView);
		TextUtility.setTextStyleSecondary(mBoothTextView);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		String text = constraint.toString();
		Cursor cursor;
		switch (getSearchType()) {
		case SEARCH_COUNTRY:
			cursor = Exhibitor.getExhibitorsListFilterByCountry(text);
			break;
		case SEARCH_PRODUCT_ORIGIN:
			cursor = Exhibitor.getExhibitorsListFilterByProductOrigin(text);
			break;
		case SEARCH_BOOTH:
			cursor = Exhibitor.getExhibitorsListFilterByBooth(text);
			break;
		// Any search type other than 1, 2 or 3, including SEARCH_COMPANY, filters by company.
		default:
			cursor = Exhibitor.getExhibitorsListFilterByCompany(text);
			break;
		}
		// The new cursor's match count is passed to sendMessageHandle before the cursor is handed
		// back to the filter.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
