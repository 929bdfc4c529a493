/*
 * Checks which survey and poll sessions the survey list screens show and how they are grouped
 * under headers. It also checks how completion is marked, and that the lists load after a refresh,
 * after recreation, and for screens that stop or finish before results arrive. The rows helper
 * flattens a list to header titles and session object ids, starring completed sessions. It works
 * both for adapters that hold SurveySession items and for adapters that give only row ids. listed
 * waits until the list fragment exists and its ListView has an adapter before any rows are read,
 * while build and open create the screen for a configuration key. The last test covers the tabbed,
 * session-evaluation and event-detail variants, which select sessions by category.
 */
package com.dralatix.conference.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.event.details.EventDetailsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.testsupport.ConferenceServerRule;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyListsTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Headers by title, sessions by id, a completed session marked with a star. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Header) {
				rows.add(item.toString());
			} else {
				// Session items are used directly; any other item is rebuilt from its row id, so
				// that id must be a SurveySession's local id.
				SurveySession session = item instanceof SurveySession ? (SurveySession) item
						: new SurveySession(list.getItemIdAtPosition(i));
				View row = list.getAdapter().getView(i, null, list);
				// A row view is built for each position, and a visible surveyRowCompleteInd marks
				// the session as completed, for example "SS1*".
				boolean completed = row.findViewById(R.id.surveyRowCompleteInd).getVisibility() == View.VISIBLE;
				rows.add(session.getObjectId() + (completed ? "*" : ""));
			}
		}
		return rows;
	}

	private static ListView listed(final SurveyFragmentActivity activity) throws Exception {
		// The && short-circuits, so findViewById and getAdapter are only reached once the list
		// fragment is attached.
		ConferenceServerRule.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.genericListFragment) != null
				&& ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null);
		return (ListView) activity.findViewById(R.id.listView);
	}

	private static ActivityController<SurveyFragmentActivity> build(String key) {
		return Robolectric.buildActivity(SurveyFragmentActivity.class, QMCommon.getDetailsIntent(Globals.context, null, key));
	}

	private static ListView open(String key) throws Exception {
		return listed(build(key).setup().get());
	}

	@Test
	public void theSurveyAndPollListsHoldTheOpenSessionsOfTheirKind() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		// Scheduling E110 under A1 brings in the "My Schedule Session" header with SS3. Without
		// it, as the recreation test shows, only General SS1 and Sessions SS2 are listed.
		new MySchedule().create(new Event("E110"), "A1").save();
		assertEquals(Arrays.asList("General", "SS1", "My Schedule Session", "SS3", "Sessions", "SS2"), rows(open("Surveys")));
		// The Polls key lists another set, SS5 and SS6, under the same two headers.
		assertEquals(Arrays.asList("General", "SS5", "Sessions", "SS6"), rows(open("Polls")));
	}

	@Test
	public void aRefreshAfterTheFirstLoadListsTheSessionsAgain() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		SurveyFragmentActivity activity = build("Surveys").setup().get();
		final ListView list = listed(activity);
		// The schedule record is added only after the first load, so SS3 can appear only if the
		// refresh message makes the list load again.
		new MySchedule().create(new Event("E110"), "A1").save();
		activity.notifyObservers(SurveyListFragment.MSG_OBSERVER_SURVEY_RESULT_REFRESH);
		ConferenceServerRule.await(() -> rows(list).contains("SS3"));
	}

	@Test
	public void aTurnedScreenListsItsSessionsAgain() throws Exception {
		ActivityController<SurveyFragmentActivity> screen = build("Surveys").setup();
		listed(screen.get());
		// listed is called again on the recreated activity, since the old ListView belonged to the
		// instance that was destroyed.
		screen.recreate();
		assertEquals(Arrays.asList("General", "SS1", "Sessions", "SS2"), rows(listed(screen.get())));
	}

	@Test
	public void resultsThatComeAfterTheScreenIsLeftBreakNothing() throws Exception {
		// A server that takes the request and does not answer until it closes.
		ServerSocket silent = new ServerSocket(0);
		// Port 0 makes the system pick a free port, so requests connect but get no reply while the
		// socket stays open.
		Globals.CUSTOM.WEB_SERVICE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/service";
		final ActivityController<SurveyFragmentActivity> stopped = build("Surveys").setup();
		// One screen is only stopped with its state saved and the other is finished and destroyed,
		// so both ways of leaving happen while a request is pending.
		stopped.pause().saveInstanceState(new Bundle()).stop();
		final ActivityController<SurveyFragmentActivity> closed = build("Surveys").setup();
		closed.get().finish();
		closed.pause().stop().destroy();
		// Closing the socket ends the pending requests, so their results arrive after both screens
		// were left.
		silent.close();
		// The destroyed screen's progress bar must stop showing, and the stopped screen must still
		// get its list fragment, with no exception on the way.
		ConferenceServerRule.await(() -> closed.get().findViewById(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);
		ConferenceServerRule.await(() -> stopped.get().getSupportFragmentManager().findFragmentById(R.id.genericListFragment) != null);
	}

	@Test
	public void afterTheResultsSyncASessionCompletedElsewhereShowsAsCompleted() throws Exception {
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		JSONArray answers = new JSONArray("[[\"Q1\",\"AN1\"],[\"Q2\",\"AN6\"]]");
		// The answers are submitted for SS1 directly through the server, without the app, as if
		// from another device.
		server.call("submitSurvey", "", "SS1", answers, "Default");
		ListView list = open("Surveys");
		// The star on SS1 shows that the list picked up the completion from the server's results
		// when it loaded.
		assertEquals(Arrays.asList("General", "SS1*", "Sessions", "SS2"), rows(list));

		shadowOf(list).performItemClick(1);
		// Position 1, the completed SS1, starts no screen, while position 3, SS2, opens with SS2's
		// local id.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(list).performItemClick(3);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new SurveySession("SS2").getId(), opened.getLongExtra("ID", 0));
	}

	@Test
	public void theTabbedListsAndTheEventEvalsSelectByCategory() throws Exception {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, "SurveysByType");
		SurveysTabActivity tabs = Robolectric.buildActivity(SurveysTabActivity.class, intent).setup().get();
		// The tab at index 2 is found by the tag "tag2" in the LocalActivityManager and lists only
		// SS5.
		tabs.getTabHost().setCurrentTab(2);
		SurveysTab generalPolls = (SurveysTab) tabs.getLocalActivityManager().getActivity("tag2");
		assertEquals(Arrays.asList("SS5"), rows((ListView) generalPolls.findViewById(R.id.listView)));

		intent = QMCommon.getDetailsIntent(Globals.context, null, "SessionEvals");
		SurveysActivity sessions = Robolectric.buildActivity(SurveysActivity.class, intent).setup().get();
		ListView list = (ListView) sessions.findViewById(R.id.listView);
		// The session evaluations have no headers and come in the order SS2, SS3, SS8, SS4.
		assertEquals(Arrays.asList("SS2", "SS3", "SS8", "SS4"), rows(list));
		intent = QMCommon.getDetailsIntent(Globals.context, null, "Surveys");
		SurveysActivity all = Robolectric.buildActivity(SurveysActivity.class, intent).setup().get();
		// Through SurveysActivity the Surveys key also lists SS7 under General, which the fragment
		// screen in aTurnedScreenListsItsSessionsAgain does not show.
		assertEquals(Arrays.asList("General", "SS1", "SS7", "Sessions", "SS2"), rows((ListView) all.findViewById(R.id.listView)));
		// No user is logged in during this test, so tapping the first session evaluation shows
		// Login Required.
		shadowOf(list).performItemClick(0);
		assertEquals("Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Bundle bundle = new Bundle();
		bundle.putLong("ID", new Event("E100").getId());
		intent = QMCommon.getDetailsIntent(Globals.context, bundle, "EventDetails");
		EventDetailsActivity event = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
		event.getTabHost().setCurrentTab(2);
		// E100's tab at index 2 holds its evaluations, which list only SS2.
		EventSurveysFragment evals = (EventSurveysFragment) event.getLocalActivityManager().getActivity("tag2");
		assertEquals(Arrays.asList("SS2"), rows((ListView) evals.findViewById(R.id.listView)));
	}
}
