/*
 * Drives the event details screen under Robolectric and checks what it shows: its fields, its
 * header bar, the schedule popup, the calendar export, the paid-event and login dialogs, and which
 * tabs are visible. Each test opens the activity through the same details intent the app builds.
 * Schedule changes go through the right middle bar button: clicking it opens a popup, and the test
 * then clicks one of the popup's buttons. Schedule state is read back from the stored MySchedule
 * rows for attendee A1, not from the screen. Tests that change the schedule log in first. In
 * synced mode the stored entry changes only after the request completes, so those tests wait for
 * it.
 */
package com.dralatix.conference.event.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailsActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		// startApp runs before every test, so open() always finds the app started; tests that need
		// a user still log in on their own.
		ConferenceServerRule.startApp();
	}

	private static EventDetailsActivity open(String eventId) {
		Bundle bundle = new Bundle();
		// The screen is keyed by the event's numeric row id, so the Event built from the string id
		// supplies getId() under "ID".
		bundle.putLong("ID", new Event(eventId).getId());
		Intent intent = QMCommon.getDetailsIntent(Globals.context, bundle, "EventDetails");
		// setup() takes the activity through its start-up lifecycle, so its views exist before any
		// findViewById.
		return Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
	}

	private static String text(EventDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the schedule popup of the bar button and clicks one of its buttons. */
	private static void choose(EventDetailsActivity activity, int button) {
		activity.findViewById(R.id.rightMiddleBarButton).performClick();
		// The click creates the popup, so it can only be fetched afterwards, as the application's
		// latest popup; each call to choose() opens the popup again.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	private static boolean scheduled(String eventId) {
		MySchedule entry = new MySchedule(eventId, "A1");
		// An entry counts as scheduled only when its row exists and qmActive is set. Removing an
		// entry clears the flag and keeps the row, so exists() alone would still report it.
		return entry.exists() && entry.getBoolean("qmActive");
	}

	@Test
	public void anEventShowsItsTitleDateTimesAndPlace() {
		EventDetailsActivity activity = open("E100");
		assertEquals("Opening Plenary", text(activity, R.id.eventDetailsTitle));
		assertEquals("Sat, Apr 18, 2015", text(activity, R.id.eventDetailsDate));
		assertEquals("8:00 AM - 9:30 AM", text(activity, R.id.eventDetailsTime));
		assertEquals("Hall A - Convention Center North", text(activity, R.id.eventDetailsLocation));
	}

	@Test
	public void theHeaderOffersNoScreenThatTheAppLacks() {
		EventDetailsActivity activity = open("E120");
		// All three of these bar buttons must be GONE; only the right middle button, which opens
		// the schedule popup, is left in use by these tests.
		assertEquals(View.GONE, activity.findViewById(R.id.leftMiddleBarButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.centerMiddleBarButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.searchBarButton).getVisibility());
	}

	/** The title of the popup's My Schedule button, once the popup is open. */
	private static String offered(EventDetailsActivity activity) {
		activity.findViewById(R.id.rightMiddleBarButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		String title = ((TextView) popup.getContentView().findViewById(R.id.my_schedule_button)).getText().toString();
		// The popup is dismissed after its title is read, so a later choose() reads a newly opened
		// popup rather than this one.
		popup.dismiss();
		return title;
	}

	/** The user's entries for the event on the device, active or not. */
	private static int rows(String eventId) {
		// Counts rows straight from the UserInfoDB.db table by event id, with no qmActive filter,
		// so inactive entries are counted as well.
		Cursor c = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(MySchedule.TABLE_NAME)
				.setWhereClause(MySchedule.ObjectId, eventId).execute();
		int count = c.getCount();
		c.close();
		return count;
	}

	@Test
	public void inLocalModeAddingStoresAnEntryRemovingInactivatesItAndItCanBeAddedAgain() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		// Local mode keeps the change on the device, so scheduled() flips right after each click
		// and no wait is needed.
		Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		EventDetailsActivity activity = open("E120");
		choose(activity, R.id.my_schedule_button);
		assertTrue(scheduled("E120"));
		choose(activity, R.id.my_schedule_button);
		assertFalse(scheduled("E120"));
		// After the removal, a freshly opened screen must offer adding again.
		assertEquals("Add to My Schedule", offered(open("E120")));
		choose(open("E120"), R.id.my_schedule_button);
		assertTrue(scheduled("E120"));
		// Adding again reuses the inactive row: the count stays 1 instead of becoming 2.
		assertEquals(1, rows("E120"));
	}

	@Test
	public void inSyncedModeTheServerRecordsEachChangeBeforeTheEntryFollows() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		final EventDetailsActivity activity = open("E120");
		choose(activity, R.id.my_schedule_button);
		// Right after the click nothing is stored yet. The entry follows only once the request has
		// completed, hence the await.
		assertFalse(scheduled("E120"));
		ConferenceServerRule.await(() -> scheduled("E120"));
		assertTrue(server.linked("E120"));

		choose(activity, R.id.my_schedule_button);
		ConferenceServerRule.await(() -> !scheduled("E120"));
		assertFalse(server.linked("E120"));

		final EventDetailsActivity reopened = open("E120");
		assertEquals("Add to My Schedule", offered(reopened));
		choose(reopened, R.id.my_schedule_button);
		ConferenceServerRule.await(() -> scheduled("E120"));
		assertTrue(server.linked("E120"));
		assertEquals(1, rows("E120"));
	}

	@Test
	public void aChangeThatFailsLeavesTheChoiceThatMatchesTheSchedule() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		final EventDetailsActivity activity = open("E120");
		choose(activity, R.id.my_schedule_button);
		ConferenceServerRule.await(() -> scheduled("E120"));

		// Pointing the web service at a path the server does not serve makes the next change fail.
		Globals.CUSTOM.WEB_SERVICE_URL = server.url() + "nothing";
		choose(activity, R.id.my_schedule_button);
		final View bar = activity.findViewById(R.id.rightMiddleBarButton);
		// The test takes the bar button becoming visible again as the end of the failed request;
		// only after that are the entry and the popup title checked.
		ConferenceServerRule.await(() -> bar.getVisibility() == View.VISIBLE);
		assertTrue(scheduled("E120"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Remove from My Schedule",
				((TextView) popup.getContentView().findViewById(R.id.my_schedule_button)).getText().toString());
	}

	@Test
	public void theCalendarChoiceOpensTheCalendarWithTheEvent() {
		choose(open("E100"), R.id.calendar_button);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals("Opening Plenary", intent.getStringExtra(CalendarContract.Events.TITLE));
		// Begin and end are epoch milliseconds. They differ by 5,400,000 ms, which is the 90
		// minutes between the 8:00 AM and 9:30 AM shown for E100.
		assertEquals(1429362000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1429367400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	@Test
	public void aPaidEventShowsItsNoticeAndChangesNothing() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		// On a paid event the bar button shows a dialog instead of the popup, so the test clicks
		// it directly rather than calling choose().
		open("E110").findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("Paid Event", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(scheduled("E110"));
	}

	@Test
	public void aLoggedOutUserIsAskedToLogIn() {
		// No logIn call here, so the user is logged out and the add is refused with a dialog.
		choose(open("E120"), R.id.my_schedule_button);
		assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(scheduled("E120"));
	}

	private static boolean tabShown(EventDetailsActivity activity, int tab) {
		TabWidget tabs = activity.getTabHost().getTabWidget();
		// Hidden tabs remain children of the widget; only their visibility changes. Going by the
		// tests below, tab 0 is shown when the event has speakers and tab 1 holds the abstracts.
		return tabs.getChildAt(tab).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aTabWithoutContentIsHiddenAndOneWithContentStays() {
		EventDetailsActivity withSpeakers = open("E100");
		assertTrue(tabShown(withSpeakers, 0));
		assertTrue(tabShown(withSpeakers, 1));
		EventDetailsActivity withoutSpeakers = open("E120");
		assertFalse(tabShown(withoutSpeakers, 0));
		assertTrue(tabShown(withoutSpeakers, 1));
	}

	@Test
	public void onAPaidEventTheAbstractsStayHiddenUntilTheEventIsScheduled() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		assertFalse(tabShown(open("E110"), 1));
		// A MySchedule row for E110 is saved directly, without the popup, and that row alone is
		// enough for a reopened screen to show tab 1.
		new MySchedule().create(new Event("E110"), "A1").save();
		assertTrue(tabShown(open("E110"), 1));
	}
}
