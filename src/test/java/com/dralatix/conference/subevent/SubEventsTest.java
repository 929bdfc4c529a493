/*
 * Exercises the sub-event detail screen, and the tab that lists an event's sub-events, against the
 * server run by ConferenceServerRule. Screens are opened with a bundle whose "ID" is the local row
 * id of an Event looked up by its event id, and each tap is checked through the next intent that
 * Robolectric recorded. The schedule tests log in and flip the My Schedule button in the bar
 * popup. They then wait for the local MySchedule record before checking the server's link. The
 * failure test points the web service URL at another path on the server, so the change cannot
 * succeed. setUp clears recorded intents so that each test reads only the ones it caused.
 */
package com.dralatix.conference.subevent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.event.details.EventDetailsActivity;
import com.dralatix.conference.subevent.details.SubEventDetailsActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubEventsTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		// Clearing here means nextStarted can only return intents started during the test itself.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static Bundle id(String eventId) {
		Bundle bundle = new Bundle();
		// The screens take the local numeric id under "ID", so the event id string is turned into
		// that id through an Event.
		bundle.putLong("ID", new Event(eventId).getId());
		return bundle;
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aSubEventListsItsSpeakersAndItsParentRowOpensTheParent() {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, id("E102"), "SubEventDetails");
		SubEventDetailsActivity activity = Robolectric.buildActivity(SubEventDetailsActivity.class, intent).setup().get();
		assertEquals("Keynote: Data in Everyday Practice", ((TextView) activity.findViewById(R.id.subEventDetailsTitle)).getText().toString());
		ViewGroup speakers = (ViewGroup) activity.findViewById(R.id.subEventDetailsSpeakerListLayout);
		assertEquals("Maria Lopez", ((TextView) speakers.findViewById(R.id.speakerRowName)).getText().toString());
		// The center bar button is hidden on this sub-event's screen.
		assertEquals(View.GONE, activity.findViewById(R.id.centerMiddleBarButton).getVisibility());

		activity.findViewById(R.id.subEventDetailsEventRow).performClick();
		Intent opened = nextStarted();
		assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The parent row opens E100, the event whose tab lists E101 and E102 in the last test.
		assertEquals(new Event("E100").getId(), opened.getLongExtra("ID", 0));
	}

	private static SubEventDetailsActivity open(String eventId) {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, id(eventId), "SubEventDetails");
		return Robolectric.buildActivity(SubEventDetailsActivity.class, intent).setup().get();
	}

	/** Opens the schedule popup and clicks its My Schedule button, whose title it gives. */
	private static String toggle(SubEventDetailsActivity activity) {
		activity.findViewById(R.id.rightMiddleBarButton).performClick();
		// Robolectric records each popup shown; the latest is the one the bar button just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Button button = (Button) popup.getContentView().findViewById(R.id.my_schedule_button);
		// The title is read before the click, so it reports the action the popup offered when it
		// opened.
		String title = button.getText().toString();
		button.performClick();
		return title;
	}

	private static boolean scheduled(String eventId) {
		// The test waits on this flag through await after each toggle, rather than reading it
		// straight after the click.
		return new MySchedule(eventId, "A1").isActive();
	}

	@Test
	public void aSubEventIsAddedRemovedAndAddedAgainOnTheServerAndTheDevice() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		// Each toggle opens a fresh screen, so the title reflects the stored state: Add, then
		// Remove after the add, then Add again after the removal. The server link is checked only
		// once the device record has changed.
		assertEquals("Add to My Schedule", toggle(open("E121")));
		ConferenceServerRule.await(() -> scheduled("E121"));
		assertTrue(server.linked("E121"));

		assertEquals("Remove from My Schedule", toggle(open("E121")));
		ConferenceServerRule.await(() -> !scheduled("E121"));
		assertFalse(server.linked("E121"));

		assertEquals("Add to My Schedule", toggle(open("E121")));
		ConferenceServerRule.await(() -> scheduled("E121"));
		assertTrue(server.linked("E121"));
	}

	@Test
	public void aChangeThatFailsLeavesTheChoiceThatMatchesTheSchedule() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		toggle(open("E121"));
		ConferenceServerRule.await(() -> scheduled("E121"));

		// From here requests go to a wrong path on the same server, so the removal started below
		// does not go through.
		Globals.CUSTOM.WEB_SERVICE_URL = server.url() + "nothing";
		final SubEventDetailsActivity activity = open("E121");
		assertEquals("Remove from My Schedule", toggle(activity));
		final View bar = activity.findViewById(R.id.rightMiddleBarButton);
		// The test waits for the bar button to be VISIBLE again before it reads the outcome.
		ConferenceServerRule.await(() -> bar.getVisibility() == View.VISIBLE);
		// After the failed removal the event is still scheduled, and the popup still offers
		// removal, which matches that state.
		assertTrue(scheduled("E121"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Remove from My Schedule", ((Button) popup.getContentView().findViewById(R.id.my_schedule_button)).getText().toString());
	}

	@Test
	public void aLoggedOutTapOnQAndAAsksForLogin() {
		Event poster = new Event("E121");
		// Saving allowSessionQA as 1 on the local event is what this test relies on to show the
		// Q&A button.
		poster.setValue("allowSessionQA", 1);
		poster.save();
		SubEventDetailsActivity activity = open("E121");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.leftMiddleBarButton).getVisibility());
		activity.findViewById(R.id.leftMiddleBarButton).performClick();
		// No login happened in this test, so the tap shows a Login Required alert.
		assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theSubEventsTabListsTheChildrenAndATapOpensOne() {
		// The tab is started with a plain Intent that carries only the ID bundle, not through
		// getDetailsIntent.
		Intent intent = new Intent(Globals.context, SubEventsTab.class).putExtras(id("E100"));
		SubEventsTab tab = Robolectric.buildActivity(SubEventsTab.class, intent).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.listView);
		List<String> children = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// The list's item ids are local Event ids, so each one is mapped back to its event id
			// string for comparison.
			children.add(new Event(list.getItemIdAtPosition(i)).getString(Event.EventId));
		}
		assertEquals(Arrays.asList("E101", "E102"), children);

		// Position 1 holds E102, so the started intent must carry E102's local id.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent opened = nextStarted();
		assertEquals(SubEventDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(new Event("E102").getId(), opened.getLongExtra("ID", 0));
	}
}
