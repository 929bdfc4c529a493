/*
 * Checks the forgot-password flow from the login screen onward. The login screen's button must be
 * visible and must start ForgetPasswordActivity, which is then built from that very intent, given
 * an address and sent. send() waits for the alert that is not a progress dialog and returns its
 * message, and each test compares that text.
 */
package com.dralatix.conference.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	/** Opens Forgot Password from the login screen and sends the address. */
	private String send(String email) throws Exception {
		Intent login = QMCommon.getDetailsIntent(Globals.context, null, "LoginDetails");
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		View button = loginScreen.findViewById(R.id.loginForgetPasswordButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent intent = shadowOf(loginScreen).getNextStartedActivity();
		// The started intent is reused to build the screen, so the test fails if the button starts
		// any other activity.
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.forgetPasswordUsername)).setText(email);
		activity.findViewById(R.id.forgetPasswordSendButton).performClick();
		// A progress dialog shows while the request runs; waiting for some other alert skips past
		// it to the result.
		ConferenceServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void anAddressThatFailsTheCheckIsNotSent() throws Exception {
		assertEquals("Please enter an email address.", send("jane.doe"));
		// No progress dialog was ever shown, so an address such as "jane.doe" is refused before
		// any request goes out.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void aKnownAddressGetsTheSuccessDialog() throws Exception {
		// A known address and an unknown one differ only in the server's answer, which gives the
		// success text here and the failure text below.
		assertEquals("Your password has been sent to the email provided.", send("john.smith@example.org"));
	}

	@Test
	public void anUnknownAddressGetsTheFailureDialog() throws Exception {
		assertEquals("Invalid email address, please try again", send("nobody@example.org"));
	}
}
