/*
 * Speaker row adapter that always turns on auto-requery and adds photo loading to the parent's row
 * binding. One AQuery, created from the context, serves every row. Its filter query choice is
 * identical to the parent's.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.model.Speaker;

public class SpeakerRowCursorAdapter extends ParentRowCursorAdapter {

	private AQuery aq;
	
	public SpeakerRowCursorAdapter(Context context, Cursor cursor, int listRowLayout, ListView listView) {
		// Auto-requery is always true for this adapter.
		super(context, cursor, listRowLayout, listView, true);
		aq = new AQuery(context);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The parent must bind first, since it assigns mSpeakerImageView, which the image load
		// below targets.
		super.bindContents(view, context, cursor);
		// A second Speaker is built from the same cursor row to read the image URL.
		String imageUrl = new Speaker(cursor).getString("mediumImageUrl");
		// The image loads with memory and file caching, target width 0, and the default speaker
		// drawable as fallback.
		aq.id(mSpeakerImageView).image(imageUrl,
				true, true, 0,R.drawable.image_speaker_default);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		
		Cursor cursor;
		// A filter query provider, when set, bypasses the search type switch.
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
		default:
			cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
			break;
		}
		// Reports the number of matches before returning the filtered cursor.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}

}
