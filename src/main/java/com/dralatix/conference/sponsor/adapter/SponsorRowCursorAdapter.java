/*
 * Draws sponsor cursor rows with name, type and logo, reusing the exhibitor logo loader. When
 * headers are on, rows are grouped under each sponsor's header text. As with the exhibitor rows,
 * bind stores the text views in fields that styleContents then styles. Filtering runs a new name
 * query and reports its match count.
 */
package com.dralatix.conference.sponsor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

/**
 * A sponsor row: logo, name and type, under a header per sponsor type when headers are shown.
 * Filtering matches names.
 */
public class SponsorRowCursorAdapter extends QMCursorAdapter {

	private final boolean mShowHeaders;
	private final AQuery aq;
	private TextView mNameTextView, mTypeTextView;

	public SponsorRowCursorAdapter(Context context, Cursor cursor, int layout, boolean allowListItemClick, boolean showHeaders) {
		// Auto-requery is always on for sponsor rows.
		super(context, cursor, layout, true);
		mAllowListItemClick = allowListItemClick;
		mShowHeaders = showHeaders;
		aq = new AQuery(context);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Sponsor sponsor = new Sponsor(cursor);
		mNameTextView = (TextView) view.findViewById(R.id.sponsorRowName);
		mTypeTextView = (TextView) view.findViewById(R.id.sponsorRowType);
		TextUtility.setText(mNameTextView, sponsor.getString(Sponsor.Name));
		TextUtility.setText(mTypeTextView, sponsor.getString(Sponsor.SponsorType));
		ExhibitorRowCursorAdapterWithLogo.showLogo(aq, (ImageView) view.findViewById(R.id.sponsorRowLogo),
				sponsor.getString(Sponsor.LogoUrl));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mNameTextView);
		TextUtility.setTextStyleSecondary(mTypeTextView);
	}

	@Override
	public long getHeaderId(int position) {
		// Rows with the same header text share one id, the text's hashCode, and so share one
		// header. With headers off, every row gets id 0 and no header text.
		return mShowHeaders ? new Sponsor(getCursor(), position).getHeaderText().hashCode() : 0;
	}

	@Override
	protected String getHeaderViewText(int position) {
		return mShowHeaders ? new Sponsor(getCursor(), position).getHeaderText() : null;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The filter text goes straight into the name query, and the query's count is sent before
		// the cursor is returned.
		Cursor cursor = Sponsor.getSponsorsFilterByName(constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
