/*
 * JUnit rule that gives each test its own HTTP server, run from a Python script. before() launches
 * the script with the argument 0 and reads the base URL it prints as its first output line. It
 * then points the app's web service and database download URLs at that server, and after()
 * destroys the process. The static helpers drive the app through its own screens and wait for the
 * outcome by pumping the main looper in await. call and linked query the server directly, without
 * the app, to check what it recorded.
 */
package com.dralatix.testsupport;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.applicationstart.StartActivity;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.MyDefaultHttpPost;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts stubs/conference_server.py on a free port for one test, points the settings at it, and
 * stops it after the test.
 */
public class ConferenceServerRule extends ExternalResource {
	private Process mProcess;
	private String mUrl;

	@Override
	protected void before() throws Throwable {
		Database.closeAll();
		mProcess = new ProcessBuilder("python3", "stubs/conference_server.py", "0")
				.directory(new File(System.getProperty("user.dir")))
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the script prints its first line. null means its output ended without one,
		// and because its error stream is inherited, the cause appears in the test output.
		mUrl = new BufferedReader(new InputStreamReader(mProcess.getInputStream())).readLine();
		if (mUrl == null) {
			fail("the stand-in server did not start");
		}
		// Both URLs are the base URL, which ends in a slash, followed by "service" or "db".
		Globals.CUSTOM.WEB_SERVICE_URL = mUrl + "service";
		Globals.CUSTOM.DB_DOWNLOAD_URL = mUrl + "db";
	}

	@Override
	protected void after() {
		mProcess.destroy();
	}

	/** The server's base URL, ending in a slash. */
	public String url() {
		return mUrl;
	}

	/** Starts the app and waits until its start is done (the conference data loaded). */
	public static StartActivity startApp() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final View progress = activity.findViewById(R.id.startProgress);
		// The progress view becoming GONE is the signal that the start has finished.
		await(() -> progress.getVisibility() == View.GONE);
		return activity;
	}

	/** Logs the attendee in through the login screen. */
	public static void logIn(String email, String password) throws Exception {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "LoginDetails");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.loginUsername)).setText(email);
		((EditText) login.findViewById(R.id.loginPassword)).setText(password);
		login.findViewById(R.id.loginLoginButton).performClick();
		// The login screen finishing counts as success. A rejected login that leaves the screen
		// open ends in await's timeout failure.
		await(() -> login.isFinishing());
	}

	/** Calls the stand-in's web service as the logged-in user and gives the call's result. */
	public JSONObject call(String method, Object... params) throws Exception {
		// The body carries id 1, the method name and the params as an array. For example,
		// call("getMySchedule", "", "Default") sends the params ["", "Default"].
		JSONObject body = new JSONObject().put("id", 1).put("method", method).put("params", new JSONArray(params));
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl + "service").openConnection();
		conn.setDoOutput(true);
		// Uses the app's own authentication header, so the server sees the user who logged in
		// through the app.
		conn.setRequestProperty("Authorization", MyDefaultHttpPost.getAuthenticationHeader());
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole reply as one token. An empty reply makes
		// next() throw.
		Scanner reply = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(reply.next()).getJSONObject("result");
	}

	/** Whether the stand-in holds an active My Schedule link of the logged-in user to the event. */
	public boolean linked(String eventId) throws Exception {
		// Returns the qmActive of the first link for that event. An inactive link therefore counts
		// as not linked, and later links for the same event are never looked at.
		JSONArray links = call("getMySchedule", "", "Default").getJSONArray("AttendeeEventLinks");
		for (int i = 0; i < links.length(); i++) {
			if (links.getJSONObject(i).getString("eventId").equals(eventId)) {
				return links.getJSONObject(i).getInt("qmActive") == 1;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Checks for up to 10000 ms. Each round idles the main looper so posted tasks the
		// condition depends on can run, then sleeps 20 ms so background threads can move on.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
