/*
 * Binds event rows and filters events by title. bindContents builds an Event from the cursor row
 * and fills the time range, the title and the place, keeping the views in fields for
 * styleContents. setShowDate adds the start's date in front of the time, for lists that mix dates.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

/**
 * An event row: its time (and date, when asked), title and place. Filtering matches titles.
 */
public class EventRowCursorAdapter extends QMCursorAdapter {

	private boolean mShowDate = false;
	private TextView mTimeTextView, mTitleTextView, mLocationTextView;

	public EventRowCursorAdapter(Context context, Cursor cursor, int layout) {
		super(context, cursor, layout, true);
	}

	public void setShowDate(boolean showDate) {
		mShowDate = showDate;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Event event = new Event(cursor);
		mTimeTextView = (TextView) view.findViewById(R.id.eventRowTime);
		mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
		mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
		// Both times are formatted in the conference's time zone, for example "9:00 AM - 10:30
		// AM".
		String time = DateTimeExtensions.formatTime(event.getLong(Event.StartTime), "h:mm a") + " - "
				+ DateTimeExtensions.formatTime(event.getLong(Event.EndTime), "h:mm a");
		if (mShowDate) {
			// With setShowDate(true), the start's weekday, month and day come first, followed by a
			// comma and then the time range.
			time = DateTimeExtensions.formatTime(event.getLong(Event.StartTime), "EEE, MMM d") + ", " + time;
		}
		TextUtility.setText(mTimeTextView, time);
		TextUtility.setText(mTitleTextView, event.getString(Event.Title));
		TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(event));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The filter searches events by title across all dates, not only the dates shown in the
		// list.
		Cursor cursor = Event.getEventsListFilterByTitle(constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
