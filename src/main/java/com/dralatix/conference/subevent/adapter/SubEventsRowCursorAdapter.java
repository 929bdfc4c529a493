/*
 * Fills one list row per child event. bindContents wraps the cursor's current row in an Event,
 * writes its start and end times to the top line and its title to the centre line, and hides the
 * bottom line. styleContents then styles those lines.
 */
package com.dralatix.conference.subevent.adapter;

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
 * Handles the rendering of the detail rows in activities
 */
public class SubEventsRowCursorAdapter extends QMCursorAdapter {

	private TextView mTextTop;
	private TextView mTextCenter;
	private TextView mTextBottom;
	
	/**
	 * Constructor requires the Context and Cursor.  It uses the 
	 * activity context to set the components
	 */
	public SubEventsRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		super(context, c, layout, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
        Event qSubEvent = new Event(cursor);
        
        // The fields are reassigned for every bound row, so they point at the views of the last
        // row bound, and styleContents styles that row.
        mTextTop = (TextView) view.findViewById(R.id.rowTextTop);
        mTextCenter = (TextView) view.findViewById(R.id.rowTextCenter);
        mTextBottom = (TextView) view.findViewById(R.id.rowTextBottom);
        
        // Both times use the 12-hour h:mm a pattern and are joined as start - end.
        String timeOfSubEvent = DateTimeExtensions.formatTime(qSubEvent.getLong("startTime"),"h:mm a") 
        		+ " - " + DateTimeExtensions.formatTime(qSubEvent.getLong("endTime"),"h:mm a");
        TextUtility.setText(mTextTop, timeOfSubEvent);
        TextUtility.setText(mTextCenter, qSubEvent.getString("title"));
        
        // Speakers line holds placeholder text and stays hidden
        TextUtility.setText(mTextBottom, "Test Speakers Placeholder");
		// GONE rather than INVISIBLE, so the hidden line takes no space in the row.
		mTextBottom.setVisibility(View.GONE);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTextCenter);
        TextUtility.setTextStyleSecondary(mTextTop);
        TextUtility.setTextStyleSecondary(mTextBottom);
	}
}
