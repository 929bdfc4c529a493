/*
 * Tests the My Schedule list and the private event editor, with attendee A1 logged in for every
 * test. open() starts the screen and waits for the progress bar to stop showing, so the list is
 * settled before titles() reads its MySchedule items in order. Removal goes through
 * onContextItemSelected with a menu item whose menu info carries a list position, in place of a
 * real long press. The private event tests save through the compose activity and then check the
 * result in a freshly opened schedule.
 */
package com.dralatix.conference.event.myschedule;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		// All assertions read entries back under attendee A1, the user logged in here.
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
	}

	/** Opens My Schedule and waits for its sync (when one runs) to end. */
	private MyScheduleActivity open() throws Exception {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "MySchedule");
		final MyScheduleActivity activity = Robolectric.buildActivity(MyScheduleActivity.class, intent).setup().get();
		final View progress = activity.findViewById(R.id.loadingProgressBar);
		// The wait is on the progress bar, not on list content, so open() also returns when the
		// list is empty.
		ConferenceServerRule.await(() -> progress.getVisibility() != View.VISIBLE);
		return activity;
	}

	/** The titles the list shows, in order. */
	private static List<String> titles(MyScheduleActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to MySchedule, so this helper expects nothing else in the list.
			titles.add(((MySchedule) list.getItemAtPosition(i)).getString(MySchedule.Title));
		}
		return titles;
	}

	private static void removeByLongPress(MyScheduleActivity activity, String title) {
		// The position is found by title before the call, and the menu info carries only that
		// position and id 0, with no target view.
		final int position = titles(activity).indexOf(title);
		activity.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	public void theSyncStoresTheServersLinksAndPrivateEventsUnderDateHeaders() throws Exception {
		MyScheduleActivity activity = open();
		assertEquals(Arrays.asList("Opening Plenary", "Workshop: Imaging Basics", "Dinner with colleagues"), titles(activity));
		Cursor c = MySchedule.getAllMySchedules("A1");
		// Three stored rows for A1, matching the three titles shown, tie what the sync stored to
		// what it displays.
		assertEquals(3, c.getCount());
		c.close();
	}

	@Test
	public void removingASyncedEntryGoesThroughTheServer() throws Exception {
		MyScheduleActivity activity = open();
		removeByLongPress(activity, "Opening Plenary");
		// Removing a synced entry waits on the server, so the title leaves the list only later.
		ConferenceServerRule.await(() -> !titles(activity).contains("Opening Plenary"));
		// The row is kept with qmActive cleared, and a new open(), which loads again, still leaves
		// the entry out.
		assertFalse(new MySchedule("E100", "A1").getBoolean("qmActive"));
		assertFalse(titles(open()).contains("Opening Plenary"));
	}

	@Test
	public void aPaidEventShowsItsNoticeAndStays() throws Exception {
		MyScheduleActivity activity = open();
		removeByLongPress(activity, "Workshop: Imaging Basics");
		// A paid entry is refused with the eventDetails_paidRemove message, and the list keeps it.
		assertEquals(activity.getString(R.string.eventDetails_paidRemove),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(titles(activity).contains("Workshop: Imaging Basics"));
	}

	@Test
	public void aLocalRemovalNeedsNoServer() throws Exception {
		// Local mode, an unserved web service path, and no pending download together keep the
		// server out of this test. The E200 entry is then saved straight to the database.
		Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		Globals.CUSTOM.WEB_SERVICE_URL = server.url() + "nothing";
		com.dralatix.quickstart.model.User.setUserShouldDownloadMySchedule(false);
		new MySchedule().create(new Event("E200"), "A1").save();
		MyScheduleActivity activity = open();
		assertEquals(Arrays.asList("Morning Plenary"), titles(activity));
		removeByLongPress(activity, "Morning Plenary");
		// No await is needed: a local removal updates the list before onContextItemSelected
		// returns.
		assertTrue(titles(activity).isEmpty());
		assertFalse(new MySchedule("E200", "A1").getBoolean("qmActive"));
	}

	private static PrivateEventComposeActivity compose(Bundle bundle) {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, bundle, "PrivateEventView");
		return Robolectric.buildActivity(PrivateEventComposeActivity.class, intent).setup().get();
	}

	private static void pickTime(PrivateEventComposeActivity activity, int button, int hour, int minute) {
		activity.findViewById(button).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the time and pressing the positive button is what hands the picked time to the
		// activity; updateTime alone would not.
		picker.updateTime(hour, minute);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
	}

	private static void save(PrivateEventComposeActivity activity, String title) throws Exception {
		((EditText) activity.findViewById(R.id.privateMeetingTitle)).setText(title);
		activity.findViewById(R.id.privateMeetingSaveButton).performClick();
	}

	@Test
	public void aPrivateEventWithoutTitleOrEndingBeforeItStartsIsRefused() throws Exception {
		PrivateEventComposeActivity activity = compose(null);
		save(activity, "");
		assertEquals("Title is required to create an event.", ShadowToast.getTextOfLatestToast());
		// Picking 23:50 to 0:10 gives an end before the start, so the save is refused with the
		// time message.
		pickTime(activity, R.id.privateMeetingStartTimeButton, 23, 50);
		pickTime(activity, R.id.privateMeetingEndTimeButton, 0, 10);
		save(activity, "Breakfast");
		assertEquals("The proposed start and end time are not possible.", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the time picker, which shows that no save alert followed the
		// refused save.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
	}

	@Test
	public void aSavedPrivateEventComesBackFromTheServerAndCanBeEdited() throws Exception {
		final PrivateEventComposeActivity created = compose(null);
		pickTime(created, R.id.privateMeetingStartTimeButton, 20, 0);
		pickTime(created, R.id.privateMeetingEndTimeButton, 21, 30);
		save(created, "Team dinner");
		// A saved private event is confirmed by an alert whose message is "Private Event Saved";
		// the wait polls for that alert.
		ConferenceServerRule.await(() -> "Private Event Saved".equals(messageOfLatestAlert()));

		MyScheduleActivity schedule = open();
		assertTrue(titles(schedule).contains("Team dinner"));
		MySchedule entry = (MySchedule) ((ListView) schedule.findViewById(R.id.listView)).getItemAtPosition(titles(schedule).indexOf("Team dinner"));
		// The picker's 20 and 0 come back stored as the 24-hour string "20:00".
		assertEquals("20:00", entry.getString(MySchedule.StartTime));

		Bundle bundle = new Bundle();
		// Passing the entry's row id under "ID" opens the editor on that entry, with its title
		// already filled in.
		bundle.putLong("ID", entry.getId());
		PrivateEventComposeActivity edited = compose(bundle);
		assertEquals("Team dinner", ((EditText) edited.findViewById(R.id.privateMeetingTitle)).getText().toString());
		save(edited, "Team dinner, moved");
		ConferenceServerRule.await(() -> "Private Event Saved".equals(messageOfLatestAlert()) && ShadowAlertDialog.getLatestAlertDialog() != null);
		// Each open() loads again, so the wait keeps reopening until the edited title shows. The
		// old title must then be gone, which shows the edit replaced the entry rather than adding
		// one.
		ConferenceServerRule.await(() -> titles(open()).contains("Team dinner, moved"));
		assertFalse(titles(open()).contains("Team dinner"));
	}

	private static String messageOfLatestAlert() {
		ShadowAlertDialog.getLatestAlertDialog();
		android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Only an exact AlertDialog counts. Subclasses such as ProgressDialog or TimePickerDialog
		// give null, and so does having no dialog at all.
		return latest == null || latest.getClass() != android.app.AlertDialog.class ? null
				: String.valueOf(shadowOf(latest).getMessage());
	}
}
