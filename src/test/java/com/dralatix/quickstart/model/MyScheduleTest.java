/*
 * Robolectric tests of how Event and MySchedule lists are split into date sections, of parsing the
 * My Schedule sync type, and of how links from the server change local entries. setUp saves E1 and
 * E2 on one date and E3 on the next, with start times 100, 200 and 300, so ordering by start time
 * also groups the events by date. A header is a copy of a section's first record flagged with
 * isHeader, which sections() shows as "#" and the title.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

	@Before
	public void setUp() throws Exception {
		Database.closeAll();
		new ActiveRecord(new JSONObject("{\"eventId\":\"E1\",\"title\":\"A\",\"eventDate\":\"2015-04-18\",\"startTime\":100}"), "Events").save();
		new ActiveRecord(new JSONObject("{\"eventId\":\"E2\",\"title\":\"B\",\"eventDate\":\"2015-04-18\",\"startTime\":200}"), "Events").save();
		new ActiveRecord(new JSONObject("{\"eventId\":\"E3\",\"title\":\"C\",\"eventDate\":\"2015-04-19\",\"startTime\":300}"), "Events").save();
	}

	/** Each entry as its title, a header as "#" and its title. */
	private static List<String> sections(List<? extends ActiveRecord> entries) {
		List<String> out = new ArrayList<String>();
		for (ActiveRecord entry : entries) {
			// Event and MySchedule each declare their own isHeader field, so the entry is cast to
			// whichever type it is.
			boolean header = entry instanceof Event ? ((Event) entry).isHeader : ((MySchedule) entry).isHeader;
			out.add((header ? "#" : "") + entry.getString("title"));
		}
		return out;
	}

	@Test
	public void eachNewDateStartsASectionWithAHeaderCopyOfItsFirstRow() throws Exception {
		Cursor events = new ActiveRecord.QueryBuilder().setSelect("*").setFrom("Events").setOrderBy("startTime").execute();
		// A and B share 2015-04-18, so one header copy of A comes before them. C falls on
		// 2015-04-19, so it starts a new section with a header copy of C.
		assertEquals(Arrays.asList("#A", "A", "B", "#C", "C"), sections(Event.getEventsAndHeaders(events, "eventDate", -1)));
		events.close();

		for (String id : new String[] { "E1", "E2", "E3" }) {
			// create() names entries by the second, so each gets its own id here.
			MySchedule entry = new MySchedule().create(new Event(id), "A1");
			entry.setValue(MySchedule.MyScheduleId, "M" + id);
			entry.save();
		}
		Cursor entries = MySchedule.getAllMySchedules("A1");
		// The entries are expected to carry their event's title and date, so sectioning them by
		// "date" gives the same result as the events.
		assertEquals(Arrays.asList("#A", "A", "B", "#C", "C"), sections(MySchedule.getMySchedulesAndHeaders(entries, "date", -1)));
		entries.close();
	}

	@Test
	public void parseTypeReadsNamesAndDescriptionsAndSetsTheReadOnlyFlag() {
		// parseType accepts an enum name or one of the server's description strings. The
		// descriptions also set MYSCHEDULE_READ_ONLY, true for one way and false for two way. Any
		// other text gives local.
		assertEquals(MySchedule.MYSCHEDULE_TYPE.twoWay, MySchedule.parseType("twoWay"));
		assertEquals(MySchedule.MYSCHEDULE_TYPE.oneWay, MySchedule.parseType("1 way sync. Sync'd items cannot be deleted from device"));
		assertTrue(Globals.SETTINGS.MYSCHEDULE_READ_ONLY);
		assertEquals(MySchedule.MYSCHEDULE_TYPE.twoWay, MySchedule.parseType("2 way sync. Sync'd items can be deleted from device"));
		assertFalse(Globals.SETTINGS.MYSCHEDULE_READ_ONLY);
		assertEquals(MySchedule.MYSCHEDULE_TYPE.local, MySchedule.parseType("anything else"));
	}

	@Test
	public void anInactiveLinkFromTheServerRemovesSyncedEntriesButKeepsUserAddedOnes() throws Exception {
		User.setUser(new Attendee(new JSONObject("{\"attendeeId\":\"A1\"}")));
		// E1 arrives from the server as active link L1 for attendee A1, while E2 is added on the
		// device without any server link.
		MySchedule.insertMyScheduleFromJSON(new JSONObject("{\"attendeeEventLinkId\":\"L1\",\"itId\":\"I1\",\"attendeeId\":\"A1\",\"eventId\":\"E1\",\"qmActive\":1}"));
		new MySchedule().create(new Event("E2"), "A1").save();
		assertTrue(new MySchedule("E1", "A1").exists());

		// Both links now arrive inactive. The synced E1 entry must go, but the test expects the
		// user-added E2 entry to stay, even though L2 names the same event.
		MySchedule.insertMyScheduleFromJSON(new JSONObject("{\"attendeeEventLinkId\":\"L1\",\"itId\":\"I1\",\"attendeeId\":\"A1\",\"eventId\":\"E1\",\"qmActive\":0}"));
		MySchedule.insertMyScheduleFromJSON(new JSONObject("{\"attendeeEventLinkId\":\"L2\",\"itId\":\"I2\",\"attendeeId\":\"A1\",\"eventId\":\"E2\",\"qmActive\":0}"));
		assertFalse(new MySchedule("E1", "A1").exists());
		assertTrue(new MySchedule("E2", "A1").exists());
	}
}
