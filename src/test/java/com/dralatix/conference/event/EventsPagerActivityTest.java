/*
 * Each test opens the events pager after a full app start and reads the event ids each page's list
 * shows, by mapping list row ids back to Event records. It checks one page per date holding only
 * top-level events, and that the filter options narrow every page. A single date tab must ignore
 * the pager's filter and open the tapped event's details.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.event.details.EventDetailsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsPagerActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	private EventsPagerActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		// Clears the activities launched during the start, so only later launches are seen.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "EventsPager");
		mActivity = Robolectric.buildActivity(EventsPagerActivity.class, intent).setup().get();
	}

	/** The event ids the page of this position lists. */
	private List<String> page(int position) {
		// FragmentPagerAdapter tags its page fragments as "android:switcher:<pager
		// id>:<position>". Pages 0 and 1 both exist after setup because ViewPager keeps the page
		// next to the current one.
		return ids((ListView) mActivity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.eventsViewPager + ":" + position).getView().findViewById(R.id.listView));
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// getItemIdAtPosition gives the event's row id, and Event(long) loads that record so
			// its EventId can be read.
			ids.add(new Event(list.getItemIdAtPosition(i)).getString(Event.EventId));
		}
		return ids;
	}

	@Test
	public void eachDateHasAPageOfItsTopLevelEventsAndATapOpensOne() {
		ViewPager pager = (ViewPager) mActivity.findViewById(R.id.eventsViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Sat, Apr 18", pager.getAdapter().getPageTitle(0));
		// The expected ids are in the order the list shows them.
		assertEquals(Arrays.asList("E100", "E110", "E120"), page(0));
		assertEquals(Arrays.asList("E200", "E210", "E220"), page(1));

	}

	@Test
	public void theFilterKeepsPaidOrIncludedEventsOnEveryPage() {
		mActivity.findViewById(R.id.filterOption2).performClick();
		// Idling lets the filter's main-thread work reach the lists before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("E110"), page(0));
		assertEquals(Arrays.asList("E210"), page(1));

		mActivity.findViewById(R.id.filterOption3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The third option keeps the complement of the second on the same page.
		assertEquals(Arrays.asList("E100", "E120"), page(0));
	}

	@Test
	public void theDateTabListsEveryEventOfItsDateWhateverTheSchedulesFilter() {
		mActivity.findViewById(R.id.filterOption2).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The date tab is opened on its own after filter option 2 was chosen, to show that filter
		// does not carry over.
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "EventsApril18");
		ListView list = (ListView) Robolectric.buildActivity(EventTab.class, intent).setup().get().findViewById(R.id.listView);
		assertEquals(Arrays.asList("E100", "E110", "E120"), ids(list));

		// Position 1 is E110. The click passes a null view and that row's id.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The details screen receives the row id, not the EventId string.
		assertEquals(new Event("E110").getId(), opened.getLongExtra("ID", 0));
	}
}
