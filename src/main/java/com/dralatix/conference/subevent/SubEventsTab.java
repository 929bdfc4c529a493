/*
 * Lists the child events of one event: onCreate loads the parent event from the "ID" long in the
 * intent extras, and the list is filled from a cursor of events whose parent id is that event's
 * object id. Tapping a row opens "SubEventDetails" with the tapped row's id as "ID". The header
 * bar is hidden and the background is transparent.
 */
package com.dralatix.conference.subevent;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.subevent.adapter.SubEventsRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Event;

public class SubEventsTab extends QMListActivity {

	protected Cursor mCursor;
	protected SubEventsRowCursorAdapter mAdapter;
	
	protected Event mEvent;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view);
        
        Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so callers must pass "ID"; a
		// bundle without that key gives 0.
		long _id = bundle.getLong("ID");
		mEvent = new Event(_id);

		setupActivity();
		styleViews();
		bindContents();
		setRowContentView(R.layout.list_generic_row);
    }
    
    protected void setBackground() {
    	super.setBackgroundColor(Color.TRANSPARENT);
    }
    
	@Override
	protected void bindListViewContents(int rowResourceId) {
		mCursor = Event.getEventsByParentEventId(mEvent.getObjectId());
		
        mAdapter = new SubEventsRowCursorAdapter(this, mCursor, rowResourceId, true);
        
        
        setListAdapter(mAdapter, "No Abstracts available now.");
        onListClick = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
	        	// The id handed to the listener is the cursor row id of the child event, and it
	        	// goes on under the same "ID" key.
	        	Bundle bundle = new Bundle();
	    		bundle.putLong( "ID", id);
	    		launchDetailsActivity(bundle,"SubEventDetails");
	        }  
	    };
	    
	    mListView.setOnItemClickListener(getItemClickListener());
	}
	
	protected void setupActivity() {
		super.setupActivity();
        // This lookup works only because setContentView ran earlier in onCreate; findViewById
        // finds nothing before a layout is set.
        View headerView = findViewById(R.id.headerBarLayout);
        headerView.setVisibility(View.GONE);
	}
	
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}

}
