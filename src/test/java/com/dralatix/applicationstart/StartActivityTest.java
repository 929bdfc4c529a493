package com.dralatix.applicationstart;

import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.testsupport.ConferenceServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	private String statusAfterStart() throws Exception {
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final TextView status = (TextView) activity.findViewById(R.id.startStatus);
		ConferenceServerRule.await(() -> !status.getText().toString().equals(activity.getString(R.string.start_checking)));
		return status.getText().toString();
	}

	@Test
	public void anOldClientIsToldAnUpdateIsDue() throws Exception {
		assertTrue(statusAfterStart().startsWith("New conference data is available"));
	}

	@Test
	public void aCurrentClientIsToldNothingIsDue() throws Exception {
		Database.setLastServerUpdate(4102444800L);
		assertEquals("The conference data is up to date.", statusAfterStart());
	}
}
