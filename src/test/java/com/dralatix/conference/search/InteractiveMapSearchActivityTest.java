/*
 * Checks the search on the interactive map screen, with and without a map id in the intent. Typing
 * uses SearchActivitiesTest.type. expect() waits until the rendered list equals the expected rows,
 * because results arrive asynchronously. Results are grouped under section headers, and a header
 * appears only when its section has rows.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Header;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dralatix.conference.search.SearchActivitiesTest.type;
import static com.dralatix.testsupport.ConferenceServerRule.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InteractiveMapSearchActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
	}

	private static InteractiveMapSearchActivity open(String mapId) {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "ExhibitHallSearch");
		// Without an id, the test expects the rows it calls the hall; "M2" selects a map with a
		// different set of events and no exhibitors matching "Acme".
		if (mapId != null) {
			intent.putExtra("activeRecordObjectID", mapId);
		}
		return Robolectric.buildActivity(InteractiveMapSearchActivity.class, intent).setup().get();
	}

	/** Headers as "# title", link rows as their event title or exhibitor company. */
	private static List<String> results(InteractiveMapSearchActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Header items are written as "# " plus the header, so they cannot be mistaken for
			// rows. Every other row is rendered and its center text read, which gives the event
			// title or the exhibitor company shown.
			texts.add(item instanceof Header ? "# " + item
					: ((TextView) adapter.getView(i, null, list).findViewById(R.id.rowTextCenter)).getText().toString());
		}
		return texts;
	}

	private static void expect(InteractiveMapSearchActivity activity, String text, String... expected) throws Exception {
		type(activity, text);
		// The whole list is compared, so extra or stale rows also keep the wait from passing.
		await(() -> results(activity).equals(Arrays.asList(expected)));
	}

	@Test
	public void resultsComeFromTheGivenMapUnderHeadersOfTheSectionsThatHaveRows() throws Exception {
		InteractiveMapSearchActivity hall = open(null);
		expect(hall, "Plenary", "# Events", "Opening Plenary");
		expect(hall, "a", "# Events", "Opening Plenary", "# Exhibitors", "Acme Medical Devices", "Nordic Neuro Labs", "Pacific Imaging Co.");
		expect(hall, "Acme", "# Exhibitors", "Acme Medical Devices");
		// With no expected rows the list must be empty, and the empty view with its "No Results
		// Found." title must be shown.
		expect(hall, "Closing");
		assertEquals("No Results Found.", ((TextView) hall.findViewById(R.id.listEmptyTitle)).getText().toString());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.listEmptyView).getVisibility());

		InteractiveMapSearchActivity rooms = open("M2");
		expect(rooms, "Plenary", "# Events", "Opening Plenary", "Morning Plenary");
		expect(rooms, "Closing", "# Events", "Closing Session");
		// "Acme" finds an exhibitor in the hall but nothing on M2, so results stay limited to the
		// given map.
		expect(rooms, "Acme");
	}
}
