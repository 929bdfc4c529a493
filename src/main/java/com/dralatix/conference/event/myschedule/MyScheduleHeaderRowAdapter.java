/*
 * Draws My Schedule entries in events_row-style rows and gives a date header only to the first
 * entry of each run of equal dates. bindEntry is static, so the combined schedule-and-meetings
 * adapter can draw My Schedule rows the same way.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.TextUtility;

import java.util.List;

/**
 * My Schedule entries in one row each, under a header for each date.
 */
public class MyScheduleHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	public MyScheduleHeaderRowAdapter(Context context, int rowLayout, int headerLayout, List<MySchedule> items,
			boolean allowListItemClick, Class<?> itemClass, ListView listView) {
		super(context, rowLayout, headerLayout, items, allowListItemClick, itemClass, listView);
	}

	@Override
	protected String getSectionHeaderText(int position) {
		String date = ((MySchedule) getItem(position)).getHeaderText();
		// Null means no header: an entry whose date key equals the previous item's shares that
		// item's header. The list must therefore already be grouped by date for each date to
		// appear only once.
		if (position > 0 && date.equals(((MySchedule) getItem(position - 1)).getHeaderText())) {
			return null;
		}
		// The yyyy-MM-dd key is shown as the full weekday name, the month name and the day.
		return DateTimeExtensions.convertDateStringFormat(date, "yyyy-MM-dd", "EEEE, MMMM d");
	}

	@Override
	protected void bindContents(View view, Object item) {
		bindEntry(view, (MySchedule) item);
	}

	/** Shows an entry in an events_row view: its times, title and place. */
	public static void bindEntry(View view, MySchedule entry) {
		String start = entry.getString(MySchedule.StartTime);
		String end = entry.getString(MySchedule.EndTime);
		// Private events keep their times as HH:mm, the others as Unix seconds.
		if (!entry.getBoolean(MySchedule.IsPrivateEvent)) {
			// For entries that are not private, the string values are replaced by the same columns
			// read as longs and formatted as h:mm a.
			start = DateTimeExtensions.formatTime(entry.getLong(MySchedule.StartTime), "h:mm a");
			end = DateTimeExtensions.formatTime(entry.getLong(MySchedule.EndTime), "h:mm a");
		}
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowTime), start + " - " + end);
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowTitle), entry.getString(MySchedule.Title));
		TextUtility.setText((TextView) view.findViewById(R.id.eventRowLocation), entry.getString(MySchedule.Location));
	}
}
