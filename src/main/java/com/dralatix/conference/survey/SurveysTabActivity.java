/*
 * Hosts survey lists in a tab screen and picks the layout from the tab count. Counts 2 through 5
 * each have their own layout, and any other count sets no content view. setupActivity and setTabs
 * then run in that order.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;

public class SurveysTabActivity extends ParentTabActivity {
	
    @SuppressWarnings("unused")
    private static final String TAG = SurveysTabActivity.class.getSimpleName();

    protected EventRowCursorAdapter eventRowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		switch (getNumberOfTabs()) {
	    case 2:
	    	setContentView(R.layout.list_view_two_tabs);
	        break;
	    case 3:
	    	setContentView(R.layout.list_view_three_tabs);
	        break;
	    case 4:
	    	setContentView(R.layout.list_view_four_tabs);
	        break;
	    case 5:
	    	setContentView(R.layout.list_view_five_tabs);
	        break;
		}
		setupActivity();
		setTabs();
	}
    
    @Override
	protected void setupActivity() {
		super.setupActivity();
	}
    
    
}
