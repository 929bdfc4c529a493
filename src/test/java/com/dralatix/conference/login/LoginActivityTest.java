/*
 * Drives the login screen through its fields and buttons and checks the User state it leaves
 * behind. A successful login finishes with RESULT_OK and stores the attendee id and a token. A
 * wrong password, an empty field, cancel and register each lead to their own outcome. logIn() only
 * fills the fields and clicks, so tests that reach the server wait, either for the activity to
 * finish or for the alert that replaces the progress dialog.
 */
package com.dralatix.conference.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.User;
import com.dralatix.testsupport.ConferenceServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	private LoginActivity open() {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "LoginDetails");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void logIn(LoginActivity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.loginUsername)).setText(email);
		((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
		activity.findViewById(R.id.loginLoginButton).performClick();
	}

	private static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aKnownPasswordLogsTheAttendeeInAndEndsWithOk() throws Exception {
		final LoginActivity activity = open();
		logIn(activity, "jane.doe@example.org", "secret1");
		// The activity finishes only once the reply has been handled, so finishing marks the end
		// of the login.
		ConferenceServerRule.await(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(User.getUserLoggedIn());
		assertEquals("A1", User.getUserAttendeeId());
		// Only non-emptiness is checked, because the token's value comes from the server.
		assertFalse(User.getUserAuthenticationToken().isEmpty());
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndLogsNobodyIn() throws Exception {
		LoginActivity activity = open();
		logIn(activity, "jane.doe@example.org", "wrong");
		// The progress dialog shown during the request gives way to the result alert; waiting past
		// it avoids reading the wrong dialog's title.
		ConferenceServerRule.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// A failed login keeps the screen open for another try.
		assertFalse(activity.isFinishing());
		assertFalse(User.getUserLoggedIn());
	}

	@Test
	public void anEmptyFieldShowsTheWarningAndSendsNothing() {
		LoginActivity activity = open();
		logIn(activity, "jane.doe@example.org", "");
		assertEquals("Please fill in all required fields.", latestAlertMessage());
		// With the password empty no request is made, which shows as no progress dialog among all
		// the dialogs shown.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void cancelLogsOutAndReturnsCanceled() {
		// The user is marked logged in beforehand, so the test can see that cancel logs out.
		User.setUserLoggedIn(true);
		LoginActivity activity = open();
		activity.findViewById(R.id.cancelLoginButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertFalse(User.getUserLoggedIn());
	}

	@Test
	public void registerOpensTheWebViewOnTheLiteralsUrl() throws Exception {
		// The Literals row saved here, with key registrationUrl, supplies the address: its
		// AndroidStr value is what the web activity must receive under QMWebActivity.URL.
		new ActiveRecord(new JSONObject("{\"literalId\":\"L9\",\"literalKey\":\"registrationUrl\",\"AndroidStr\":\"https://example.org/join\"}"), "Literals").save();
		LoginActivity activity = open();
		activity.findViewById(R.id.registerLoginButton).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(QMWebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://example.org/join", started.getStringExtra(QMWebActivity.URL));
	}
}
