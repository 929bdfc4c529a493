/*
 * Shows a full-window text box filled in with the comment passed in the launching intent and opens
 * the keyboard at once. Pressing OK returns the edited text and the question position to the
 * calling activity as an OK result, so the caller can store the text in the matching answer
 * bucket.
 */
package com.dralatix.conference.survey.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;

public class SurveyOpenEndedQuestionActivity extends Activity {
	
	protected EditText commentEditText;
	protected int questionPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.survey_open_ended_question);
		
		//Retrieve question position
		questionPosition = getIntent().getIntExtra(QMBundleKeys.SURVEY_QUESTION_POSITION, 0);
		
		commentEditText = (EditText) findViewById(R.id.commentEditText1);
		commentEditText.setText(getIntent().getStringExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT));
		
		Button okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Prepare result
				Bundle bundle = new Bundle();
				// These result keys are literal strings, not QMBundleKeys constants, so the
				// receiving activity must read exactly these names.
				bundle.putString("com.dralatix.conference.surveyopenendedquestionview.surveyComment", commentEditText.getText().toString());
				bundle.putInt("com.dralatix.surveydetailsview.questionPosition", questionPosition);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				
				setResult(Activity.RESULT_OK, intent);
				// Leaving by Back sets no result, so the caller gets a cancelled result and the
				// comment is discarded.
				finish();
			}
		});
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
