/*
 * Checks the tab activity that holds My Schedule and the meetings. The first tab lists the user's
 * schedule titles. The meetings tab, once its fragment has been added, lists invites and responses
 * under section titles. Both lists fill only after login and loading, so each check first waits
 * for rows to appear.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Intent;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyMeetingListFragmentTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	/** What the list shows: section titles, and each meeting's title and response. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// An item can be a section-title string, a Meeting, or a MySchedule entry. Header
			// Meetings are skipped, and every other item becomes one string, so both tabs can be
			// compared with a plain list.
			Object item = list.getItemAtPosition(i);
			if (item instanceof String) {
				rows.add((String) item);
			} else if (item instanceof Meeting && !((Meeting) item).isHeader) {
				// A meeting row is its title and its response joined by one space, such as
				// "Program review accepted".
				rows.add(((Meeting) item).getString("title") + " " + ((Meeting) item).getString("response"));
			} else if (item instanceof MySchedule) {
				rows.add(((MySchedule) item).getString(MySchedule.Title));
			}
		}
		return rows;
	}

	@Test
	public void theTabsShowTheUsersEntriesThenTheServersInvitesAndResponses() throws Exception {
		ConferenceServerRule.startApp();
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "MyScheduleAndMeetings");
		final MyScheduleAndMeetingFragmentTabActivity activity =
				Robolectric.buildActivity(MyScheduleAndMeetingFragmentTabActivity.class, intent).setup().get();
		final ListView schedule = (ListView) activity.findViewById(R.id.listView);
		ConferenceServerRule.await(() -> rows(schedule).size() == 3);
		assertEquals(Arrays.asList("Opening Plenary", "Workshop: Imaging Basics", "Dinner with colleagues"), rows(schedule));

		activity.findViewById(R.id.tabMeetings).performClick();
		// The meetings fragment is added only after the tab click. The wait checks that it exists
		// before reading its list, because list() dereferences the fragment and would throw on
		// null.
		ConferenceServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag("meetings") != null
				&& rows(list(activity)).size() > 0);
		assertEquals(Arrays.asList("Meeting Invites", "Research collaboration pending",
				"Invite Responses", "Program review accepted", "Program review declined"), rows(list(activity)));
	}

	private static ListView list(MyScheduleAndMeetingFragmentTabActivity activity) {
		// Looks the fragment up by its "meetings" tag on every call, so polling picks it up as
		// soon as it appears.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("meetings").getView().findViewById(R.id.listView);
	}
}
