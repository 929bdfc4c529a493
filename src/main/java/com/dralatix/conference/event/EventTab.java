/*
 * Shows one tab of events for a single date as its own activity. It reads the date, background
 * resource and tab order from the intent extras, and binds the list with the events_row layout on
 * each resume. The date is returned by getCurrentDate and used as the analytics parameter, while
 * shouldReportAnalytics returns false.
 */
package com.dralatix.conference.event;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.aan.annualmeeting2015.R;

public class EventTab extends ParentActivity {

	private String mArgument;
	private int mBackground;
	private int mTabOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_view_sticky);

		mArgument = getIntent().getExtras().getString(
				"componentArgument");
		mBackground = getIntent().getExtras().getInt(
				"componentBackground");
		// Must follow setContentView, since the header it hides is part of that layout.
		setupActivity();
		setBackground(mBackground);
		mTabOrder = getIntent().getExtras().getInt(
                "tab_order");
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		// removing the header
		ViewGroup header = (ViewGroup) findViewById(R.id.headerBarLayout);
		header.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding on every resume reloads the list each time the tab comes back.
		bindListViewContents(R.layout.events_row);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected String getCurrentDate() {
		return mArgument;
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}

	@Override
	public String[] getAnalyticsParams() {
        return new String[]{mArgument};
    }
}
