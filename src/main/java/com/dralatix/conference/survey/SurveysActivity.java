/*
 * Shows the sticky list layout and prepares it through setupActivity. On each resume it sets
 * survey_row as the row layout.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;

public class SurveysActivity extends ParentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky); 
    	setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.survey_row);
	}
}
