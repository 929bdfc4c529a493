/*
 * Exercises the speaker, exhibitor, exhibitor-with-logo and sponsor search screens through static
 * helpers that the map search test also uses. Each screen is opened by its details key, and text
 * is typed into the search field. expect and expectNone then wait for either the list or the empty
 * view. pick switches the search scope through the popup the scope button opens. Within a test,
 * order matters: a scope set by pick holds for all the typing after it.
 */
package com.dralatix.conference.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Sponsor;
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

import static com.dralatix.testsupport.ConferenceServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivitiesTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, String key) {
		Intent intent = QMCommon.getDetailsIntent(Globals.context, null, key);
		// Returns the controller rather than the activity, so a test can drive lifecycle steps
		// such as pause and resume later.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Only sets the text; the tests rely on the screen searching when the text changes, so callers
	 * then wait for the result.
	 */
	static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
	}

	/** The texts of the view textId in each row of the result list. */
	static List<String> rows(Activity activity, int textId) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// A null adapter yields an empty list instead of throwing, so polling can begin before the
		// first search sets one.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built through getView with no recycled view, and its text is read from
			// textId, so each screen can name the field to compare.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Types the text and waits for the list to show these rows. */
	static void expect(Activity activity, String text, int textId, String... expected) throws Exception {
		type(activity, text);
		// The list must also be visible, so rows in a hidden list are not taken as the result.
		await(() -> activity.findViewById(R.id.listView).getVisibility() == View.VISIBLE
				&& rows(activity, textId).equals(Arrays.asList(expected)));
	}

	/** Types the text and waits for the empty-result text. */
	static void expectNone(Activity activity, String text) throws Exception {
		type(activity, text);
		// A result counts as empty only when the empty view is visible and the list is GONE at the
		// same time.
		await(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.listView).getVisibility() == View.GONE);
	}

	/** The titles of the scope menu. */
	static List<String> scopes(Activity activity) {
		activity.findViewById(R.id.scopeButton).performClick();
		// Each child of the popup's content view is read as one TextView item, in menu order.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++) {
			titles.add(((TextView) items.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Picks the scope from the scope menu. */
	static void pick(Activity activity, String scope) {
		// scopes() opens the menu again, so the latest popup read next is the one just opened, and
		// index matches its children.
		int index = scopes(activity).indexOf(scope);
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(index).performClick();
	}

	@Test
	public void speakerSearchFindsNamesOrCompanies() throws Exception {
		SpeakerSearchActivity activity = open(SpeakerSearchActivity.class, "SpeakerSearch").get();
		expect(activity, "L", R.id.speakerRowName, "Grace Lee", "Maria Lopez");
		// Under the default scope "Lakeside" matches nobody. After switching to Company it finds
		// both speakers, and a name such as "Lee" no longer matches.
		expectNone(activity, "Lakeside");
		pick(activity, "Company");
		expect(activity, "Lakeside", R.id.speakerRowName, "Grace Lee", "Maria Lopez");
		expectNone(activity, "Lee");
	}

	@Test
	public void exhibitorSearchFindsCompaniesOrBooths() throws Exception {
		ExhibitorSearchActivity activity = open(ExhibitorSearchActivity.class, "ExhibitorSearch").get();
		assertEquals(Arrays.asList("Company", "Booth"), scopes(activity));
		expect(activity, "neuro", R.id.exhibitorRowCompany, "Nordic Neuro Labs");
		// Under Company a booth number finds nothing. Under Booth, "31" finds "Booth 310", so part
		// of the text is enough to match.
		expectNone(activity, "31");
		pick(activity, "Booth");
		expect(activity, "31", R.id.exhibitorRowBooth, "Booth 310");
		expectNone(activity, "neuro");
	}

	@Test
	public void exhibitorWithLogoSearchFindsCompaniesCountriesOrProductOrigins() throws Exception {
		ExhibitorWithLogoSearchActivity activity = open(ExhibitorWithLogoSearchActivity.class, "ExhibitorWithLogoSearch").get();
		expect(activity, "Acme", R.id.exhibitorRowCompany, "Acme Medical Devices");
		expectNone(activity, "United");
		pick(activity, "Country");
		expect(activity, "United", R.id.exhibitorRowCompany, "Acme Medical Devices");
		// The same text "United" finds a different exhibitor under Product Origin than under
		// Country, so each scope searches its own field.
		pick(activity, "Product Origin");
		expect(activity, "United", R.id.exhibitorRowCompany, "Brightpath Software");
		expectNone(activity, "Canada");
	}

	@Test
	public void sponsorSearchFindsNamesAndSearchesAgainOnResume() throws Exception {
		ActivityController<SponsorSearchActivity> controller = open(SponsorSearchActivity.class, "SponsorSearch");
		SponsorSearchActivity activity = controller.get();
		// The sponsor screen has no scopes, so its scope button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.scopeButton).getVisibility());
		expect(activity, "Group", R.id.sponsorRowName, "Riverside Clinic Group");
		expectNone(activity, "Nordic");

		expect(activity, "Helix", R.id.sponsorRowName, "Helix Foundation");
		ActiveRecord helix = new ActiveRecord(Sponsor.TABLE_NAME);
		helix.setValue("sponsorId", "SP1");
		// Sponsor SP1 is inactivated in the database while "Helix" is still in the field. Pausing
		// and resuming must then leave the empty view showing, which shows that the search runs
		// again on resume.
		helix.inactivate();
		controller.pause().resume();
		await(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
	}
}
