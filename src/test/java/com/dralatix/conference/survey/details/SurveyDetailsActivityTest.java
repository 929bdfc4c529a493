/*
 * Drives the survey detail screen through its question dialogs and checks what reaches the test
 * server. setUp logs in and clears recorded intents. open builds the screen for a session, either
 * from a prepared intent or from a session id through the "SurveyDetails" key. The helpers answer
 * a question by tapping its row and picking items in the AlertDialog list it opens. They then
 * press a dialog button and idle the main looper so that posted work runs, or they type into the
 * comment dialog. Submission goes through mSubmitButton and a confirming alert, and the results
 * are read back with the server's getSurveyResults call.
 */
package com.dralatix.conference.survey.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.survey.SurveyFragmentActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.ConferenceServerRule;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyDetailsActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static SurveyDetailsActivity open(Intent intent) {
		return Robolectric.buildActivity(SurveyDetailsActivity.class, intent).setup().get();
	}

	private static SurveyDetailsActivity open(String surveySessionId) {
		Bundle bundle = new Bundle();
		// The screen takes the session's local numeric id under "ID".
		bundle.putLong("ID", new SurveySession(surveySessionId).getId());
		return open(QMCommon.getDetailsIntent(Globals.context, bundle, "SurveyDetails"));
	}

	private static ListView list(SurveyDetailsActivity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Taps a question row and gives the dialog it opened. */
	private static Dialog tapQuestion(SurveyDetailsActivity activity, int position) {
		shadowOf(list(activity)).performItemClick(position);
		// The latest dialog is taken as the one this tap opened, so a tap that opens none would
		// return an earlier dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static void choose(Dialog dialog, int... choices) {
		// Each choice is an index into the dialog's list, and several clicks tick several items on
		// a multi-choice question. That question is then confirmed with the positive button.
		ListView choiceList = ((AlertDialog) dialog).getListView();
		for (int choice : choices) {
			shadowOf(choiceList).performItemClick(choice);
		}
	}

	/** Clicks a button of the dialog and runs what the click posts. */
	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.commentEditText1)).setText(text);
		// The comment dialog confirms through its own okButton rather than an AlertDialog button.
		dialog.findViewById(R.id.okButton).performClick();
	}

	/** The answer a question row shows. */
	private static String answerShown(SurveyDetailsActivity activity, int position) {
		ListView questions = list(activity);
		View row = questions.getAdapter().getView(position, null, questions);
		return ((TextView) row.findViewById(R.id.rowSubtitle)).getText().toString();
	}

	private static ListView surveyList() throws Exception {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "Surveys");
		final SurveyFragmentActivity activity = Robolectric.buildActivity(SurveyFragmentActivity.class, intent).setup().get();
		// Waits for at least one row, since openFirstOfTheList taps position 1 straight after.
		ConferenceServerRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.genericListFragment) != null
				&& ((ListView) activity.findViewById(R.id.listView)).getCount() > 0);
		// The ListView is taken from inside the fragment's own view.
		return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.genericListFragment).getView().findViewById(R.id.listView);
	}

	/** Answers the three questions of the Overall Meeting Evaluation. */
	private static void answerEvaluation(SurveyDetailsActivity activity) {
		// Question 0 gets choice 1, and question 1 gets choices 0 and 2 confirmed with OK; these
		// read back as Good and "Imaging, Clinical practice".
		choose(tapQuestion(activity, 0), 1);
		Dialog topics = tapQuestion(activity, 1);
		choose(topics, 0, 2);
		press(topics, AlertDialog.BUTTON_POSITIVE);
		type(tapQuestion(activity, 2), "More posters");
	}

	private static void submitAndConfirm(SurveyDetailsActivity activity) {
		activity.mSubmitButton.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** Opens the list's first session row (after the General header), SS1. */
	private static SurveyDetailsActivity openFirstOfTheList() throws Exception {
		shadowOf(surveyList()).performItemClick(1);
		// The intent that the list tap started is reused to build the screen, so the id the list
		// passes is part of what is tested.
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void answeringEveryQuestionAndConfirmingSendsTheAnswersAndCompletesTheSession() throws Exception {
		final SurveyDetailsActivity activity = openFirstOfTheList();
		assertEquals("Overall Meeting Evaluation", ((TextView) activity.findViewById(R.id.headerTextView)).getText().toString());

		answerEvaluation(activity);
		assertEquals("Good", answerShown(activity, 0));
		assertEquals("Imaging, Clinical practice", answerShown(activity, 1));

		submitAndConfirm(activity);
		// The test waits for the screen to finish before reading the results from the server.
		ConferenceServerRule.await(() -> activity.isFinishing());

		JSONArray results = server.call("getSurveyResults", "").getJSONArray("SurveyResults");
		// There are four results for three questions, because the topics question sends one result
		// for each of its two ticked answers: 1 + 2 + 1 = 4.
		assertEquals(4, results.length());
		String sent = results.toString();
		assertTrue(sent.contains("\"surveyAnswerId\":\"AN2\"") && sent.contains("\"surveyAnswerId\":\"AN5\"")
				&& sent.contains("\"surveyAnswerId\":\"AN7\"") && sent.contains("\"answer\":\"More posters\""));
		assertTrue(sent.contains("\"surveySessionId\":\"SS1\""));

		// Once SS1 is completed, its row starts no screen.
		shadowOf(surveyList()).performItemClick(1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLoggedOutUserSendsAGeneralSurveyAndARefusalIsShown() throws Exception {
		User.logout(Globals.context, "");
		final SurveyDetailsActivity refused = open("SS7");
		answerEvaluation(refused);
		submitAndConfirm(refused);
		// The condition skips the ProgressDialog shown while sending, so the test waits for the
		// alert that carries the refusal message.
		ConferenceServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("The server did not accept your answers, so they were not sent.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(refused.isFinishing());

		// The same answers sent for SS1, still logged out, are accepted and close the screen, so
		// the refusal applied to SS7.
		final SurveyDetailsActivity activity = openFirstOfTheList();
		answerEvaluation(activity);
		submitAndConfirm(activity);
		ConferenceServerRule.await(() -> activity.isFinishing());
	}

	@Test
	public void anUnansweredRequiredQuestionShowsTheWarningAndSendsNothing() throws Exception {
		SurveyDetailsActivity activity = open("SS1");
		// Only the first question is answered, so submit stops at the answer-all warning and the
		// server holds no results.
		choose(tapQuestion(activity, 0), 0);
		activity.mSubmitButton.performClick();
		assertEquals(activity.getString(R.string.Survey_answerAllWarning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, server.call("getSurveyResults", "").getJSONArray("SurveyResults").length());
	}

	@Test
	public void aPollSendsOneQuestionWithAnAnswerAndMarksIt() throws Exception {
		final SurveyDetailsActivity activity = open("SS5");
		Dialog question = tapQuestion(activity, 0);
		// Pressing OK with nothing chosen shows a toast and sends nothing.
		press(question, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.Survey_pollQuestionMustHaveAnswer), ShadowToast.getTextOfLatestToast());

		question = tapQuestion(activity, 0);
		choose(question, 1);
		press(question, AlertDialog.BUTTON_POSITIVE);
		// The poll sends as soon as the choice is confirmed, with no submit step, and the test
		// waits for the CompletedPoll record for SS5 and Q6.
		ConferenceServerRule.await(() -> new CompletedPoll("SS5", "Q6").exists());

		JSONArray results = server.call("getSurveyResults", "").getJSONArray("SurveyResults");
		assertEquals(1, results.length());
		assertEquals("AN12", results.getJSONObject(0).getString("surveyAnswerId"));
		assertEquals(activity.getString(R.string.survey_answer_sent), answerShown(activity, 0));
		// Only the answered question shows the sent text, the other row stays empty, and the
		// session as a whole is not completed.
		assertEquals("", answerShown(activity, 1));
		assertFalse(new SurveySession("SS5").isCompleted(""));
	}

	@Test
	public void aPollLeftWithAnOpenQuestionUntouchedCloses() throws Exception {
		SurveyDetailsActivity activity = open("SS5");
		// The second question is opened and dismissed without an answer, and the header's left
		// button still finishes the screen.
		tapQuestion(activity, 1).dismiss();
		activity.findViewById(R.id.leftBarButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void answersLeftByTheHeadersBackAreRestoredOnReopening() throws Exception {
		SurveyDetailsActivity activity = open("SS1");
		choose(tapQuestion(activity, 0), 2);
		Dialog topics = tapQuestion(activity, 1);
		choose(topics, 1);
		press(topics, AlertDialog.BUTTON_POSITIVE);
		type(tapQuestion(activity, 2), "Longer breaks");
		// Leaving through the header's back button finishes the screen with nothing sent, yet
		// reopening SS1 shows all three answers again.
		activity.findViewById(R.id.leftBarButton).performClick();
		assertTrue(activity.isFinishing());

		SurveyDetailsActivity reopened = open("SS1");
		assertEquals("Fair", answerShown(reopened, 0));
		assertEquals("Research", answerShown(reopened, 1));
		assertEquals("Longer breaks", answerShown(reopened, 2));
	}
}
