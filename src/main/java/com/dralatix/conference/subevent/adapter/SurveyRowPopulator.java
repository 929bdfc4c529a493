/*
 * Fills a survey list row from a SurveySession link. populate stores the view and the link, then
 * setup finds the child views, style colours the text, and bindContents writes the event's date,
 * times and location and the survey's title. The calls must run in that order because each step
 * reads fields the previous one set. Whether the link is completed decides the row's look and
 * whether it can be tapped.
 */
package com.dralatix.conference.subevent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

public class SurveyRowPopulator {

	protected View mView;
	protected TextView mTimeTextView, mTitleTextView, mLocationTextView;
	protected ImageView mRowCompleteInd;
	protected ActiveRecord qAR;
	protected Context mContext;
	
	public SurveyRowPopulator(Context context) {
		mContext = context;
	}
	
	public void populate(View v, SurveySession activeRecord) {
		mView = v;
		qAR = activeRecord;
		setup();
		style();
		bindContents();
	}
	
	protected void setup() {
		mTimeTextView = (TextView)mView.findViewById(R.id.surveyRowTime);
		mTitleTextView = (TextView)mView.findViewById(R.id.surveyRowTitle);
		mLocationTextView = (TextView)mView.findViewById(R.id.surveyRowLocation);
		mRowCompleteInd = (ImageView)mView.findViewById(R.id.surveyRowCompleteInd);
	}
	
	protected void style() {
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mTimeTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mLocationTextView, QMDefaultStyleSheet.getSecondaryColor());
	}
	
	protected void bindContents() {
		try {
			Event qSession = new Event(qAR.getString("eventId"));
			String date = DateTimeExtensions.formatDateString(qSession.getString("eventDate"), "MMM d");
			String startTime = DateTimeExtensions.formatTime(qSession.getLong("startTime"));
			String endTime =  DateTimeExtensions.formatTime(qSession.getLong("endTime"));
			Survey qSurveyObj = new Survey(qAR.getString("surveyId"));
			String surveyTitle = qSurveyObj.getString("title");
			
			
			// An empty formatted date clears the whole time line, so the start and end times are
			// dropped as well.
			if(!date.equals("")) {
				TextUtility.setText(mTimeTextView, date + " - " + startTime + " - " + endTime);
			} else {
				TextUtility.setText(mTimeTextView, "");
			}
			TextUtility.setText(mTitleTextView, surveyTitle);
			TextUtility.setText(mLocationTextView, qSession.getString("location"));
			qSession.invalidate();
			qSurveyObj.invalidate();
		} catch (NullPointerException nullPointerException) {
			// Missing records leave the row partly filled
		}
		// This check runs outside the try, so a row whose event or survey failed to load still
		// shows its completed state. Each branch sets the background, the enabled flag and the
		// indicator, so a view that showed a completed row is fully reset when it shows an open
		// one.
		if(((SurveySession) qAR).isCompleted("")) {
			mView.setBackgroundColor(Color.LTGRAY);
			mView.setEnabled(false);
			mRowCompleteInd.setVisibility(View.VISIBLE);
		} else {
			mView.setEnabled(true);
			mView.setBackgroundResource(R.drawable.list_row_selector);
			// INVISIBLE keeps the indicator's space, so open and completed rows keep the same
			// layout.
			mRowCompleteInd.setVisibility(View.INVISIBLE);
		}
	}
	
}
