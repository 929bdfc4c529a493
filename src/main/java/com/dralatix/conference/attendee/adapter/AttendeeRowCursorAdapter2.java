/*
 * Binds attendee rows and filters them by name. bindContents builds an Attendee from the cursor
 * row, fills the texts and sets up the Message button. It keeps the text views in fields so that
 * styleContents can style them straight afterwards, as bindView calls the two in that order. When
 * headers are on, the section id and header text both come from the attendee's header text at each
 * position.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.TextUtility;

/**
 * An attendee row: name, title and company, under a header per initial of the last name when
 * headers are shown, with a Message button when messaging is on. Filtering matches names.
 */
public class AttendeeRowCursorAdapter2 extends QMCursorAdapter {

	private final boolean mShowHeaders;
	private final boolean mShowMessageButton;
	private TextView mNameTextView, mTitleTextView, mCompanyTextView;

	public AttendeeRowCursorAdapter2(Context context, Cursor cursor, int layout, boolean showHeaders,
			boolean allowListItemClick, boolean showMessageButton) {
		super(context, cursor, layout, true);
		mShowHeaders = showHeaders;
		// This sets the field inherited from QMCursorAdapter, which is true by default.
		mAllowListItemClick = allowListItemClick;
		mShowMessageButton = showMessageButton;
	}

	@Override
	protected void bindContents(View view, final Context context, Cursor cursor) {
		Attendee attendee = new Attendee(cursor);
		mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);
		TextUtility.setText(mNameTextView, attendee.getDisplayName());
		TextUtility.setText(mTitleTextView, attendee.getString("title"));
		TextUtility.setText(mCompanyTextView, attendee.getString("company"));

		Button message = (Button) view.findViewById(R.id.attendeeRowMessageButton);
		// The button is always wired, and only its visibility follows the messaging setting.
		message.setVisibility(mShowMessageButton ? View.VISIBLE : View.GONE);
		// The id is copied into a final local so that the click listener opens messages for this
		// row's attendee even after the row's views are recycled.
		final String attendeeId = attendee.getObjectId();
		// The listener is replaced on every bind, so a recycled row never opens messages for the
		// attendee it showed before.
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("attendeeId", attendeeId);
				QMCommon.launchDetailsActivity(context, bundle, Message.COMPONENT_KEY);
			}
		});
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mNameTextView);
		TextUtility.setTextStyleSecondary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mCompanyTextView);
	}

	@Override
	public long getHeaderId(int position) {
		// The hash of the header text is the section id, so rows with equal header texts share a
		// section. With headers off, every row returns 0.
		return mShowHeaders ? new Attendee(getCursor(), position).getHeaderText().hashCode() : 0;
	}

	@Override
	protected String getHeaderViewText(int position) {
		return mShowHeaders ? new Attendee(getCursor(), position).getHeaderText() : null;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// CursorAdapter's filter runs this on a background thread. The handler learns whether
		// anything matched before the new cursor is returned.
		Cursor cursor = Attendee.getAttendeesListFilterByNames(constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
