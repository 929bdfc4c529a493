/*
 * Shows the sticky list inside a tab without its header bar. It passes the launching intent's
 * "componentArgument" on through mArgument and sets survey_row as the row layout on each resume.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.aan.annualmeeting2015.R;

public class SurveysTab extends ParentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky); 																				 		
        // The intent must carry extras, since getExtras() is dereferenced directly. mArgument is
        // set before setupActivity runs.
        mArgument = getIntent().getExtras().getString("componentArgument");
        ViewGroup headerLayout = (ViewGroup) findViewById(R.id.headerBarLayout);
        headerLayout.setVisibility(View.GONE);
    	setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.survey_row);
	}
}
