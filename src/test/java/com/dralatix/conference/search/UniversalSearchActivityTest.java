/*
 * Checks that the universal search screen searches one type of record per scope, shows each type
 * through its own row adapter, and opens the matching detail key when a result is tapped. setUp
 * starts the app through the server rule and registers list components so that their scopes are
 * offered. It also points the four detail keys at one placeholder screen, so the COMPONENT_INDEX
 * extra of the started intent shows which key a tap chose. The helpers expect, open, pick and
 * scopes come from SearchActivitiesTest, while tapFirst and check read the list and the intent
 * that a tap starts.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.AttendeesActivity2;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.conference.event.details.EventDetailsActivity;
import com.dralatix.conference.exhibitor.ExhibitorsActivityWithLogo;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.map.MapsActivity;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.sponsor.SponsorsActivity;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.testsupport.ConferenceServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.dralatix.conference.search.SearchActivitiesTest.expect;
import static com.dralatix.conference.search.SearchActivitiesTest.open;
import static com.dralatix.conference.search.SearchActivitiesTest.pick;
import static com.dralatix.conference.search.SearchActivitiesTest.scopes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UniversalSearchActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	/**
	 * Builds a detail component from a JSON object that holds only a key and a class name. It
	 * registers the component both in the Globals component list and in the detailComponents map
	 * under that key, so lookups by key and scans of the list both find it. Calling this twice
	 * with one key adds a second list entry but replaces the map entry.
	 */
	private static void configure(String key, Class<?> screen) throws Exception {
		QMDetailComponent component = new QMDetailComponent(new JSONObject().put("key", key).put("class", screen.getName()));
		Globals.components.add(component);
		Globals.detailComponents.put(key, component);
	}

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		// The list screens that offer their scopes, and detail screens standing in for the
		// unconfigured detail keys so that a tap shows which key it opens.
		configure("Sponsors", SponsorsActivity.class);
		configure("Exhibitors", ExhibitorsActivityWithLogo.class);
		configure("Attendees", AttendeesActivity2.class);
		// Every detail key opens MapsActivity here, so the class of the started screen cannot tell
		// the scopes apart; check compares the key extra instead.
		for (String key : new String[] {"SpeakerDetails", "AttendeeDetails", "SponsorDetails", "ExhibitorDetails"}) {
			configure(key, MapsActivity.class);
		}
	}

	/** Taps the first result and gives the key of the screen it opened. */
	private static Intent tapFirst(UniversalSearchActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The id is the one the adapter reports for position 0, so the click listener gets the
		// same row id a real tap on that row would pass.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// Returns null when no screen was started; check would then fail with an exception on
		// getStringExtra rather than an assertion message.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void check(UniversalSearchActivity activity, Class<? extends QMCursorAdapter> type, String key) {
		// The adapter type shows which record type the current scope searched, and the key extra
		// shows which detail screen its first result opens.
		assertTrue(type.isInstance(((ListView) activity.findViewById(R.id.listView)).getAdapter()));
		assertEquals(key, tapFirst(activity).getStringExtra(QMCommon.COMPONENT_INDEX));
	}

	@Test
	public void theScopeGivenAtTheStartSearchesItsOwnType() throws Exception {
		// The starting scope is passed as the SEARCH_INDEX extra; with the value 2 the screen
		// starts on the speaker scope, as the expected rows and adapter below show.
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "UniversalSearch").putExtra(QMBundleKeys.SEARCH_INDEX, 2);
		UniversalSearchActivity activity = Robolectric.buildActivity(UniversalSearchActivity.class, intent).setup().get();
		expect(activity, "Lakeside", R.id.speakerRowName, "Grace Lee", "Maria Lopez");
		check(activity, SpeakerRowCursorAdapter.class, "SpeakerDetails");
	}

	@Test
	public void eachScopeSearchesItsOwnTypeAndAttendeesNeedALogin() throws Exception {
		UniversalSearchActivity activity = open(UniversalSearchActivity.class, "UniversalSearch").get();
		// While logged out the scopes leave out Attendees, even though setUp configured the
		// Attendees list component.
		assertEquals(Arrays.asList("Schedule", "Speakers", "Sponsors", "Exhibitors"), scopes(activity));

		expect(activity, "Plenary", R.id.eventRowTitle, "Opening Plenary", "Morning Plenary");
		assertTrue(((ListView) activity.findViewById(R.id.listView)).getAdapter() instanceof EventRowCursorAdapter);
		// Event results are checked by the class of the started screen, EventDetailsActivity,
		// rather than by a key extra, since no placeholder was configured for events.
		assertEquals(EventDetailsActivity.class.getName(), tapFirst(activity).getComponent().getClassName());
		pick(activity, "Speakers");
		expect(activity, "Lakeside", R.id.speakerRowName, "Grace Lee", "Maria Lopez");
		check(activity, SpeakerRowCursorAdapter.class, "SpeakerDetails");
		pick(activity, "Sponsors");
		expect(activity, "Acme", R.id.sponsorRowName, "Acme Medical Devices");
		check(activity, SponsorRowCursorAdapter.class, "SponsorDetails");
		pick(activity, "Exhibitors");
		expect(activity, "Acme", R.id.exhibitorRowCompany, "Acme Medical Devices");
		check(activity, ExhibitorRowCursorAdapterWithLogo.class, "ExhibitorDetails");

		// A new activity is opened after logging in, and its scope list gains Attendees between
		// Speakers and Sponsors.
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		activity = open(UniversalSearchActivity.class, "UniversalSearch").get();
		assertEquals(Arrays.asList("Schedule", "Speakers", "Attendees", "Sponsors", "Exhibitors"), scopes(activity));
		pick(activity, "Attendees");
		expect(activity, "Doe", R.id.attendeeRowName, "Jane Doe");
		check(activity, AttendeeRowCursorAdapter2.class, "AttendeeDetails");
	}
}
