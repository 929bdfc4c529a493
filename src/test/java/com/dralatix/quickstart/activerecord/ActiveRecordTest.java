/*
 * Robolectric tests of ActiveRecord and its QueryBuilder. setUp closes all open databases, then
 * saves three events, a speaker and a link between E1 and S1, and each test reads them back
 * through built queries. The rows are chosen for edge cases. E1 and E2 share sortOrder 1 and their
 * titles differ in case, and one event id contains a single quote, which checks the quoting in
 * built SQL.
 */
package com.dralatix.quickstart.activerecord;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActiveRecordTest {

	private static void save(String table, String json) throws Exception {
		new ActiveRecord(new JSONObject(json), table).save();
	}

	/**
	 * Collects one column from every remaining row, then closes the cursor, so callers must not
	 * use that cursor afterwards.
	 */
	private static List<String> column(Cursor c, String column) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	@Before
	public void setUp() throws Exception {
		Database.closeAll();
		save("Events", "{\"eventId\":\"E1\",\"title\":\"beta session\",\"sortOrder\":1}");
		save("Events", "{\"eventId\":\"E2\",\"title\":\"Alpha keynote\",\"sortOrder\":1}");
		save("Events", "{\"eventId\":\"O'Brien\",\"title\":\"Gamma\",\"sortOrder\":0}");
		save("Speakers", "{\"speakerId\":\"S1\",\"lastName\":\"Doe\"}");
		save("EventSpeakerLinks", "{\"eventSpeakerLinkId\":\"L1\",\"eventId\":\"E1\",\"speakerId\":\"S1\"}");
	}

	@Test
	public void saveInsertsThenUpdatesTheRowOfTheSameObjectId() throws Exception {
		// E1 is saved again without sortOrder. The test expects its existing row to be updated,
		// still one row and still sortOrder 1 from setUp, rather than a second row being inserted.
		save("Events", "{\"eventId\":\"E1\",\"title\":\"renamed\"}");
		Cursor c = new QueryBuilder().setSelect("*").setFrom("Events").setWhereClause("eventId", "E1").execute();
		assertEquals(1, c.getCount());
		ActiveRecord event = new ActiveRecord("Events", c);
		assertEquals("renamed", event.getString("title"));
		assertEquals(1, event.getLong("sortOrder"));
		assertTrue(event.getId() > 0);
		assertEquals("E1", event.getObjectId());
		event.invalidate();
	}

	@Test
	public void aMissingRowReadsEmptyZeroAndFalse() {
		// A query with no rows gives a record that does not exist. Its getters must return "", 0
		// or false instead of throwing.
		ActiveRecord none = new ActiveRecord("Events",
				new QueryBuilder().setSelect("*").setFrom("Events").setWhereClause("eventId", "none").execute());
		assertFalse(none.exists());
		assertEquals("", none.getString("title"));
		assertEquals(0, none.getLong("startTime"));
		assertEquals(0, none.getInt("sortOrder"));
		assertFalse(none.getBoolean("isPaid"));
	}

	@Test
	public void joinsOfThreeFourAndFiveArgumentsFindTheLinkedRows() {
		// Only E1 is linked to a speaker, so the inner joins yield one row. The left outer join to
		// Venues must keep that row even though no venue was saved.
		Cursor c = new QueryBuilder().setSelect("Events.title", "Speakers.lastName").setFrom("EventSpeakerLinks")
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "Events", "eventId")
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "Speakers", "speakerId", "EventSpeakerLinks.speakerId")
				.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "Venues", "venueId", "Events", "venueId")
				.execute();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("beta session", c.getString(0));
		assertEquals("Doe", c.getString(1));
		c.close();
	}

	@Test
	public void whereOrAndOrderByWithOverrideSortCaseBlind() {
		// SQLite's LIKE ignores ASCII case, so 'alpha%' matches "Alpha keynote". Gamma matches
		// neither pattern. E2 and E1 tie on sortOrder 1, so lower(title) decides the order: "alpha
		// keynote" before "beta session" gives E2, E1.
		Cursor c = new QueryBuilder().setSelect("*").setFrom("Events")
				.setWhereOr("Events.title like 'alpha%'", "Events.title like 'beta%'")
				.setOrderByWithOverride("sortOrder", "Events")
				.setOrderByWithOverride(ActiveRecord.lowerFunction("title"), "Events").execute();
		assertEquals(java.util.Arrays.asList("E2", "E1"), column(c, "eventId"));
	}

	@Test
	public void aUnionOfBuiltQueriesQuotesTheirValues() {
		// The id O'Brien contains a quote, so the built string must quote it correctly, or the
		// union query built from it would not parse.
		String first = new QueryBuilder().setSelect("*").setFrom("Events").setWhereClause("Events", "eventId", "O'Brien").buildQueryString();
		String second = new QueryBuilder().setSelect("*").setFrom("Events").setWhereClause("eventId", "E2").buildQueryString();
		// The rows are ordered by sortOrder across the union: O'Brien has 0 and E2 has 1, so
		// O'Brien comes first.
		Cursor c = new QueryBuilder().setSelect("unionTable.*").setFromUnion(first, second, "unionTable")
				.setOrderBy("unionTable.sortOrder").execute();
		assertEquals(java.util.Arrays.asList("O'Brien", "E2"), column(c, "eventId"));
	}
}
