/*
 * Binds map search results to a three-line generic row. For each landmark link it loads the
 * landmark, then either the linked event or the linked exhibitor, and fills the lines from them.
 * Every record loaded for a row is invalidated once its values are read.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.LandmarkEventLink;
import com.dralatix.utility.TextUtility;

import java.util.List;

/**
 * The map search's results: Header entries, and landmark links to events or exhibitors. A link row
 * shows its landmark's name, the event's title or the exhibitor's company, and the event's start
 * or the exhibitor's country.
 */
public class InteractiveMapSearchHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	/** A rowLayout of 0 takes list_generic_row. */
	public InteractiveMapSearchHeaderRowAdapter(Context context, int headerLayout, int rowLayout, List<?> items,
			boolean allowListItemClick, Class<?> itemClass, ListView listView) {
		super(context, rowLayout == 0 ? R.layout.list_generic_row : rowLayout, headerLayout, items,
				allowListItemClick, itemClass, listView);
	}

	@Override
	protected void bindContents(View view, Object item) {
		// Every item is cast to ActiveRecord. A link that is not a LandmarkEventLink is treated as
		// an exhibitor link and read by exhibitorId.
		ActiveRecord link = (ActiveRecord) item;
		Landmark landmark = new Landmark(link.getString("landmarkId"));
		String title;
		String detail;
		if (link instanceof LandmarkEventLink) {
			Event event = new Event(link.getString("eventId"));
			title = event.getString(Event.Title);
			detail = DateTimeExtensions.formatTime(event.getLong(Event.StartTime), "EEE, MMM d, h:mm a");
			event.invalidate();
		} else {
			Exhibitor exhibitor = new Exhibitor(link.getString("exhibitorId"));
			title = exhibitor.getString(Exhibitor.Company);
			detail = exhibitor.getString(Exhibitor.Country);
			exhibitor.invalidate();
		}
		TextView top = (TextView) view.findViewById(R.id.rowTextTop);
		TextView center = (TextView) view.findViewById(R.id.rowTextCenter);
		TextView bottom = (TextView) view.findViewById(R.id.rowTextBottom);
		TextUtility.setText(top, landmark.getString(Landmark.Name));
		TextUtility.setText(center, title);
		TextUtility.setText(bottom, detail);
		// The styles are applied on every bind, so a reused row view always shows the landmark and
		// the detail in the secondary style and the title in the primary style.
		TextUtility.setTextStyleSecondary(top);
		TextUtility.setTextStylePrimary(center);
		TextUtility.setTextStyleSecondary(bottom);
		// The landmark stays loaded until all three lines are set, then it is invalidated like the
		// event or exhibitor.
		landmark.invalidate();
	}
}
