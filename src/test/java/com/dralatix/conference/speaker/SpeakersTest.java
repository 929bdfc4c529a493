/*
 * Checks that both speaker screens group their rows under section headers by the initial of each
 * last name: the fragment screen opened by the "Speakers" key and the plain list opened by
 * "SpeakerList". It also checks that only the fragment screen shows a search button, which starts
 * SpeakerSearchActivity. The sections helper renders each adapter row and flattens it to header
 * and name strings, so both screens are compared with one expected list. A second test recreates
 * the fragment screen and counts the children of the fragment container.
 */
package com.dralatix.conference.speaker;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.search.SpeakerSearchActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
	}

	/** Each row as its name, preceded by "# header" where the row starts a section. */
	private static List<String> sections(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh by passing a null convertView, so no recycled view carries
			// header visibility over from another position.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			// The header is read as the row's first child, so this helper relies on the row layout
			// keeping that TextView at index 0; a hidden header means the row continues the
			// section above it.
			TextView header = (TextView) row.getChildAt(0);
			if (header.getVisibility() == View.VISIBLE) {
				texts.add("# " + header.getText());
			}
			texts.add(((TextView) row.findViewById(R.id.speakerRowName)).getText().toString());
		}
		return texts;
	}

	@Test
	public void theSpeakersAreListedUnderTheInitialsOfTheirLastNames() {
		// Only the first row of a section shows its header, so the two L names share one "# L"
		// entry.
		List<String> expected = Arrays.asList("# B", "Thomas Berg", "# C", "David Chen", "# L", "Grace Lee", "Maria Lopez",
				"# O", "Amara Okafor");
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "Speakers");
		SpeakersFragmentActivity fragmentScreen = Robolectric.buildActivity(SpeakersFragmentActivity.class, intent).setup().get();
		assertEquals(expected, sections((ListView) fragmentScreen.findViewById(R.id.genericListFragment).findViewById(R.id.listView)));

		assertEquals(View.VISIBLE, fragmentScreen.findViewById(R.id.searchBarButton).getVisibility());
		fragmentScreen.findViewById(R.id.searchBarButton).performClick();
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpeakerSearchActivity.class.getName(), search.getComponent().getClassName());

		intent = QMCommon.getDetailsIntent(Globals.context, null, "SpeakerList");
		SpeakersActivity listScreen = Robolectric.buildActivity(SpeakersActivity.class, intent).setup().get();
		assertEquals(expected, sections((ListView) listScreen.findViewById(R.id.listView)));
		// The plain list shows the same sections, but its search button is GONE.
		assertEquals(View.GONE, listScreen.findViewById(R.id.searchBarButton).getVisibility());
	}

	@Test
	public void aRecreatedSpeakersScreenKeepsOneList() {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "Speakers");
		ActivityController<SpeakersFragmentActivity> screen = Robolectric.buildActivity(SpeakersFragmentActivity.class, intent).setup();
		screen.recreate();
		// A count above 1 would mean the recreated screen added its list again beside the fragment
		// that Android restores from saved state.
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.genericListFragment)).getChildCount());
	}
}
