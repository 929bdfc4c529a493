/*
 * Robolectric test of the open-ended question screen's round trip. The screen is started with a
 * question position and an earlier comment, and it must show that comment. After OK it must finish
 * with RESULT_OK and an intent carrying the edited text and the same position.
 */
package com.dralatix.conference.survey.details;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.configuration.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyOpenEndedQuestionActivityTest {

	@Test
	public void theScreenReturnsWhatWasTypedWithItsPosition() {
		Intent intent = new Intent(Globals.context, SurveyOpenEndedQuestionActivity.class)
				.putExtra(QMBundleKeys.SURVEY_QUESTION_POSITION, 2)
				.putExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, "Good");
		SurveyOpenEndedQuestionActivity activity = Robolectric.buildActivity(SurveyOpenEndedQuestionActivity.class, intent).setup().get();
		EditText comment = (EditText) activity.findViewById(R.id.commentEditText1);
		assertEquals("Good", comment.getText().toString());
		comment.setText("Good pace");
		activity.findViewById(R.id.okButton).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("Good pace", shadow.getResultIntent().getStringExtra(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT));
		// The default of -1 makes a missing position fail the check instead of reading as 0.
		assertEquals(2, shadow.getResultIntent().getIntExtra(QMBundleKeys.SURVEY_QUESTION_POSITION, -1));
	}
}
