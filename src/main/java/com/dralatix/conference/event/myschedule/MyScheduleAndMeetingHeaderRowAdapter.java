/*
 * Flattens a map of section titles to entry lists into one list, where each title is followed by
 * its entries. Each row is then bound in one of two ways: MySchedule items through
 * MyScheduleHeaderRowAdapter.bindEntry, and everything else as a Meeting with its time range,
 * title, and location followed by its response.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Sections of meetings (or My Schedule entries): each section's title, then its entries with
 * their date headers.
 */
public class MyScheduleAndMeetingHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	public MyScheduleAndMeetingHeaderRowAdapter(Context context, int headerLayout, Hashtable<String, Object> contents,
			boolean allowListItemClick, ListView listView) {
		super(context, R.layout.events_row, headerLayout, flatten(contents), allowListItemClick, Meeting.class, listView);
	}

	private static List<Object> flatten(Hashtable<String, Object> contents) {
		ArrayList<String> sections = new ArrayList<String>(contents.keySet());
		// Sections run in descending string order, so keys "b" and "a" give "b" and its entries
		// first, then "a".
		Collections.sort(sections, Collections.reverseOrder());
		ArrayList<Object> items = new ArrayList<Object>();
		for (String section : sections) {
			// Every value in the map must be a List, or this cast throws ClassCastException.
			List<?> entries = (List<?>) contents.get(section);
			// A section with no entries is dropped completely, so its title never appears alone.
			if (!entries.isEmpty()) {
				items.add(section);
				items.addAll(entries);
			}
		}
		return items;
	}

	@Override
	protected void bindContents(View view, Object item) {
		// MySchedule items reuse the My Schedule row drawing; any other item must be a Meeting, or
		// the cast below throws.
		if (item instanceof MySchedule) {
			MyScheduleHeaderRowAdapter.bindEntry(view, (MySchedule) item);
			return;
		}
		Meeting meeting = (Meeting) item;
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowTime),
				DateTimeExtensions.formatTime(meeting.getLong("startTime"), "h:mm a") + " - "
						+ DateTimeExtensions.formatTime(meeting.getLong("endTime"), "h:mm a"));
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowTitle), meeting.getString("title"));
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowLocation),
				meeting.getString("location") + " (" + meeting.getString("response") + ")");
	}
}
