/*
 * Each test starts the app with ConferenceServerRule.startApp and checks the start screen's status
 * text and the database it leaves behind. Changing Globals settings before the start steers the
 * launcher onto the full-download path, a missing database file or an unreachable service.
 */
package com.dralatix.applicationstart;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	private static String status(StartActivity activity) {
		return ((TextView) activity.findViewById(R.id.startStatus)).getText().toString();
	}

	/**
	 * The cursor is closed right after counting, so no test leaves the database held open.
	 */
	private static int events() {
		Cursor c = Event.getEventsList();
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void aFreshStartAppliesTheDeltaAndListsTheHomeComponents() throws Exception {
		StartActivity activity = ConferenceServerRule.startApp();
		// The first start applies the server's delta. It must leave 12 events and store the
		// server's update stamp.
		assertEquals("The conference data was updated.", status(activity));
		assertEquals(12, events());
		assertEquals(1429246800L, Database.getLastServerUpdate());
		ListView home = (ListView) activity.findViewById(R.id.startList);
		assertEquals(Globals.homeComponents.size(), home.getCount());
		assertEquals("Schedule", home.getItemAtPosition(0));

		// A second start finds nothing newer and reports the data as current.
		assertEquals("The conference data is up to date.", status(ConferenceServerRule.startApp()));
	}

	@Test
	public void turningTheDeviceKeepsTheScreenAndItsStatus() throws Exception {
		// setup creates, starts and resumes the activity. The rotation then happens while the
		// update may still be running.
		ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		final View progress = controller.get().findViewById(R.id.startProgress);
		// Waits for the update to end, which is shown by the progress bar being gone.
		ConferenceServerRule.await(() -> progress.getVisibility() == View.GONE);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		// controller.get() now returns the recreated activity, which must still show the earlier
		// status and keep its progress bar hidden.
		assertEquals("The conference data was updated.", status(controller.get()));
		assertEquals(View.GONE, controller.get().findViewById(R.id.startProgress).getVisibility());
	}

	@Test
	public void aDeltaOverTheThresholdDownloadsTheWholeDatabase() throws Exception {
		// With the threshold lowered to 10, this server's delta exceeds it and the launcher
		// downloads the whole database instead. The end state must match the delta path.
		Globals.SETTINGS.DB_UPDATE_THRESHOLD = 10;
		assertEquals("The conference data was updated.", status(ConferenceServerRule.startApp()));
		assertEquals(12, events());
		assertEquals(1429246800L, Database.getLastServerUpdate());
	}

	@Test
	public void aFailedDownloadIsShownAndKeepsTheOldData() throws Exception {
		Globals.SETTINGS.DB_UPDATE_THRESHOLD = 10;
		// Points the database download at a path the server does not serve.
		Globals.CUSTOM.DB_DOWNLOAD_URL = server.url() + "missing";
		assertTrue(status(ConferenceServerRule.startApp()).startsWith("Update failed"));
		// Zero events and a zero update stamp show the database is unchanged from its empty start.
		assertEquals(0, events());
		assertEquals(0L, Database.getLastServerUpdate());
	}

	@Test
	public void anUnreachableServerIsShown() throws Exception {
		// A service URL with nothing behind it makes the initial update check itself fail.
		Globals.CUSTOM.WEB_SERVICE_URL = server.url() + "nothing";
		assertTrue(status(ConferenceServerRule.startApp()).startsWith("Update check failed"));
	}
}
