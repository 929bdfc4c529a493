/*
 * Activity that shows the full speaker list in the sticky list layout, binding rows with the
 * speaker row layout after setup.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;

public class SpeakersActivity extends ParentActivity {
	public SpeakersActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindListViewContents(R.layout.speakers_row);
	}
}
