/*
 * Cursor adapter for speaker rows. bindContents reads one cursor row into a Speaker and fills the
 * name, title and company views, which it keeps in fields. styleContents then styles those same
 * stored views, so it only makes sense after a bind. Filtering runs a Speaker query chosen by the
 * search type, unless a filter query provider is set. Sticky headers come from each speaker's
 * header text when headers are on. A static bindContents fills and styles a row view from a
 * Speaker object without any cursor.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {

	/**
	 * On by default; turning it off gives every row the same header id and no header text.
	 */
	private boolean mShowHeaders = true;
	protected TextView mNameTextView, mTitleTextView, mCompanyTextView;
	protected ImageView mSpeakerImageView;
	protected ListView mListView;
	public static final int SHOW_NAME = 0;

	public ParentRowCursorAdapter(Context context, Cursor cursor, int listRowLayout, ListView listView, boolean autoRequery) {
		super(context, cursor, listRowLayout, autoRequery);
		mListView = listView;

		// SHOW_NAME is 0, and search type 0 filters by name.
		setShowType(SHOW_NAME);
		setSearchType(0);
	}
	
	public void setShowHeaders(boolean showHeaders){
		mShowHeaders = showHeaders;
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// Wraps the cursor's current row, so the adapter must have moved the cursor to the row
		// being bound.
		Speaker speaker = new Speaker(cursor);

		mNameTextView = (TextView) view.findViewById(R.id.speakerRowName);
		mTitleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);
		mCompanyTextView = (TextView) view
				.findViewById(R.id.speakerRowCompany);
		mSpeakerImageView = (ImageView) view
				.findViewById(R.id.speakerRowImage);

		String title = speaker.getString("title");
		String company = speaker.getString("company");

		// The name uses getDisplayName here, while the static bindContents joins first and last
		// name itself.
		TextUtility.setText(mNameTextView, speaker.getDisplayName());
		TextUtility.setText(mTitleTextView, title);
		TextUtility.setText(mCompanyTextView, company);
	}

	@Override
	protected void styleContents(){
		// The name is two units larger than the default text size, for example 14 becomes 16, and
		// is bold in the primary color.
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	public static void bindContents(View view, Speaker speaker) {
		TextView nameTextView, titleTextView, companyTextView;
		ImageView speakerImageView;

		nameTextView = (TextView) view.findViewById(R.id.speakerRowName);
		titleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);
		companyTextView = (TextView) view
				.findViewById(R.id.speakerRowCompany);
		speakerImageView = (ImageView) view
				.findViewById(R.id.speakerRowImage);

		// All three fields use the default text size here, unlike styleContents, which enlarges
		// the name.
		TextUtility.setTextStyle(nameTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(titleTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(companyTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		
		String firstName = speaker.getString("firstName");
		String lastName = speaker.getString("lastName");
		String title = speaker.getString("title");
		String company = speaker.getString("company");

		TextUtility.setText(nameTextView, firstName + " " + lastName);
		TextUtility.setText(titleTextView, title);
		TextUtility.setText(companyTextView, company);

		// Image loading is skipped for row layouts that have no speakerRowImage view.
		if (speakerImageView != null) {
			AQuery aq = new AQuery(speakerImageView);
			String imageUrl = speaker
					.getString("mediumImageUrl");
			// AQuery loads with memory and file caching, target width 0, and the default speaker
			// drawable as fallback.
			aq.id(speakerImageView).image(imageUrl,
					true, true, 0,
					R.drawable.image_speaker_default);
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		// A filter query provider, when set, takes precedence over the search type.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// 0: by name, 1: by company, 2: by name and company
		switch (getSearchType()) {
		case 0:
			cursor = Speaker
					.getSpeakersListFilterByNames(constraint.toString());
			break;
		case 1:
			cursor = Speaker.getSpeakersListFilterByCompanies(constraint
					.toString());
			break;
		case 2:
			cursor = Speaker.getSpeakersListFilterByNameAndCompanies(constraint
					.toString());
			break;
		// Any search type other than 0, 1 or 2 falls back to name filtering.
		default:
			cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
			break;
		}
		// The match count is reported through sendMessageHandle before the cursor is returned.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}

	@Override
	public long getHeaderId(int position) {
		Speaker speaker;
		if (mShowHeaders) {
			speaker = new Speaker(getCursor(), position);
			// The header id is the hash of the upper-cased header text, so texts differing only in
			// case, such as "a" and "A", share one section.
			return speaker.getHeaderText().toUpperCase().hashCode();
		}
		return 0;
	}

	@Override
	protected String getHeaderViewText(int position) {
		Speaker speaker;
		if (mShowHeaders) {
			speaker = new Speaker(getCursor(), position);
			return speaker.getHeaderText();
		}
		// No header text when headers are off, matching the single group id 0 above.
		return null;
	}

}
