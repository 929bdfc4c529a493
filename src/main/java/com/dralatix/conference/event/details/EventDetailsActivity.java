/*
 * Inflates the event_details layout, then runs the parent's steps in a fixed order: setup,
 * styling, binding the contents, and finally adding the tabs.
 */
package com.dralatix.conference.event.details;

import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;

/**
 * The event details screen: ParentTabDetailsActivity with its layout, set up and given its tabs.
 */
public class EventDetailsActivity extends ParentTabDetailsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		setupActivity();
		styleViews();
		bindContents();
		setTabs();
	}
}
