/*
 * Document is an ActiveRecord over the Documents table. Its constructors load one row by
 * documentId or _id into mCursor through QueryBuilder. Its static finders return cursors of
 * published rows. The plain finders read Documents alone, while the "Visible" finders left-join
 * Events and the UserInfoDB MySchedules table so that a row of a paid event shows only when the
 * current attendee has a matching schedule entry. getFragmentContent picks between these query
 * kinds by the event's isPaid flag, and the getDocuments helpers turn a cursor into a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

public class Document extends ActiveRecord {

	public enum TYPE_LISTING {

		NONE, ICON_ADD_TO_MY_BRIEFCASE;

	}

	public enum DOCUMENT_VIEW_TYPE {
		showSummary,
		downloadNow;
	}

	/** Database table name. */
	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Documents.toString();

	/**
	 * Column names, used both as keys for getString and as names in where and order-by clauses.
	 */
	public static final String DocumentId = "documentId";
	public static final String DocumentUrl = "documentUrl";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String SmallImageUrl = "smallImageUrl";

	public static final String SortOrder = "sortOrder";
	public static final String EventId = "eventId";
	public static final String CategoryType = "categoryType";
	public static final String CategoryTypeOrder = "categoryTypeOrder";
	public static final String Publish = "publish";

	public Document() {
		super(TABLE_NAME);
	}

	public Document(Cursor c) {
		super(TABLE_NAME, c);
	}

	public Document(Cursor c, int pos) {
		super(TABLE_NAME, c, pos);
	}

	/**
	 * The id is quoted with single quotes doubled, so O'Neil becomes 'O''Neil' in the where
	 * clause. An unknown id leaves mCursor with no rows.
	 */
	public Document(String documentId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(DocumentId + "='" + escapeSql(documentId) + "'")
			.execute();
	}

	/**
	 * The id is concatenated as written, so a null id yields "_id=null", which in SQL matches no
	 * row.
	 */
	public Document(Long id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME) 
			.setWhere("_id=" + id)
			.execute();
	}

	/**
	 * Walks the cursor from its first row and builds each Document from the same cursor at
	 * position i. An empty cursor gives an empty list, and the cursor is left past its last row.
	 */
	public static ArrayList<Document> getDocuments(Cursor c) {
		ArrayList<Document> list = new ArrayList<Document>();

		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0;i < c.getCount();i++) {
				Document document = new Document(c, i);
				list.add(document);
				c.moveToNext();
			}
		}
		
		return list;
	}

	// Sort by Event Order
	public static Cursor getDocumentsByEventId(String eventId) {

		// Requires a matching eventId, qmActive = 1 and publish = '1', then orders by sortOrder
		// with ties broken by lower-cased title.
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(String.format("%s = '%s' and %s=1 and %s='1'", 
					EventId,
					escapeSql(eventId),
					"qmActive",
					Publish))
			.setOrderBy(
				SortOrder, 
				lowerFunction("title")
			)
			.execute();
	}

	public static Cursor getDocumentsVisibleByEventId(String eventId) {

		// Called before the query is built; the query names a table under the UserInfoDB schema.
		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)

			// Join On Events To Check If They're Paid Events 
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					Event.TABLE_NAME,
					EventId)

			// Join On MySchedules To Check If User Purchased Event
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					"UserInfoDB." + MySchedule.TABLE_NAME,
					"objectId",
					Event.TABLE_NAME,
					"eventId")

			.setWhereClause(
					TABLE_NAME,
					"qmActive", 
					"1")

			.setWhereClause(
					Event.TABLE_NAME,
					"qmActive", 
					"1")
					
			.setWhereClause(
					"UserInfoDB." + MySchedule.TABLE_NAME,
					"qmActive",
					"1")

			// Make Sure Document is Published
			.setWhereClause(Document.TABLE_NAME,
					Document.Publish,
					"1")

			// Filter Based On Purchases 
			.setWhere(
				String.format(
						"%s = 0 OR (%s = %s AND %s = '%s')", 
						"Events.isPaid",
						"Documents.eventId",
						"MySchedules.objectId",
						"MySchedules.attendeeId",
						escapeSql(User.getUserAttendeeId())
				)
			)
			
			.setWhereClause(
				Document.TABLE_NAME,
				Document.EventId,
				eventId)

			.setOrderBy(
				Document.CategoryType,
				Document.SortOrder,
				lowerFunction(Document.Title)
			).execute();
	}

	public static Cursor getDocumentsList() {

		// Filters on publish alone, with no qmActive check, and groups by categoryType before
		// sortOrder and title.
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)

			.setWhereClause(
					Publish, 
					"1")

			.setOrderBy(
				CategoryType,
				SortOrder, 
				lowerFunction("title")
			)
			.execute();
	}

	public static Cursor getDocumentsVisibleList() {

		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)

			// Join On Events To Check If They're Paid Events 
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					Event.TABLE_NAME,
					EventId)

			// Join On MySchedules To Check If User Purchased Event
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					"UserInfoDB." + MySchedule.TABLE_NAME,
					"objectId",
					Event.TABLE_NAME,
					"eventId")

			.setWhereClause(
					TABLE_NAME,
					"qmActive", 
					"1")

			.setWhereClause(
					Event.TABLE_NAME,
					"qmActive", 
					"1")
					
			.setWhereClause(
					"UserInfoDB." + MySchedule.TABLE_NAME,
					"qmActive",
					"1")

			// Make Sure Document is Published
			.setWhereClause(TABLE_NAME,
					Document.Publish,
					"1")

			// Filter Based On Purchases 
			.setWhere(
				String.format(
						"%s = 0 OR (%s = %s AND %s = '%s')", 
						"Events.isPaid",
						"Documents.eventId",
						"MySchedules.objectId",
						"MySchedules.attendeeId",
						escapeSql(User.getUserAttendeeId())
				)
			)

			.setOrderBy(
				Document.CategoryType,
				Document.SortOrder,
				lowerFunction(Document.Title)
			).execute();
	}

	public static Cursor getDocumentsFilterByName(String filterRule) {

		// The two LIKE patterns match filterRule at the start of the title or after any space. For
		// "ann", "Annual Report" and "Q4 Annual" both match. In the format string, %% becomes a
		// literal % wildcard.
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1")

			.setWhereClause(
					Publish, 
					"1")
			.setWhereOr(
				String.format("title like '%s%%'", escapeSql(filterRule)),
				String.format("title like '%% %s%%'", escapeSql(filterRule))
			)
			.setOrderBy(SortOrder, lowerFunction("title"))
			.execute();
	}
	
	public static Cursor getDocumentsVisibleFilterByName(String filterRule) {

		Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
		// The MySchedules qmActive check sits inside the paid branch of the OR instead of in a
		// separate clause. The title patterns are qualified with the Documents table so they test
		// that table's own title column.
		return new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)

			// Join On Events To Check If They're Paid Events 
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					Event.TABLE_NAME,
					EventId)

			// Join On MySchedules To Check If User Purchased Event
			.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
					"UserInfoDB." + MySchedule.TABLE_NAME,
					"objectId",
					Event.TABLE_NAME,
					"eventId")

			.setWhereClause(TABLE_NAME,
					"qmActive", 
					"1")

			.setWhereClause(Event.TABLE_NAME,
					"qmActive", 
					"1")

			// Make Sure Document is Published
			.setWhereClause(TABLE_NAME,
					Document.Publish,
					"1")

			// Filter Based On Purchases 
			.setWhere(
				String.format(
						"%s = 0 OR (%s = %s AND %s = '%s' AND %s='1')", 
						"Events.isPaid",
						"Documents.eventId",
						"MySchedules.objectId",
						"MySchedules.attendeeId",
						escapeSql(User.getUserAttendeeId()),
						"MySchedules.qmActive"
				)
			)

			// Filter Rule 
			.setWhereOr(
				String.format(TABLE_NAME + ".title like '%s%%'", escapeSql(filterRule)),
				String.format(TABLE_NAME + ".title like '%% %s%%'", escapeSql(filterRule))
			)

			.setOrderBy(SortOrder, lowerFunction("title"))
			.execute();
	}

	/**
	 * thirdPartyId is treated as an event id. Only an existing event whose isPaid is true takes
	 * the purchase-filtered query. A missing event falls back to the plain query.
	 */
	@Override
	public Cursor getFragmentContent(String thirdPartyId) {

		Event event = new Event(thirdPartyId);
		if (event.exists() && event.getBoolean("isPaid")) {
			return getDocumentsVisibleByEventId(thirdPartyId);
		}
		return getDocumentsByEventId(thirdPartyId);
	}

	/**
	 * Rebuilds each Document through the String constructor, using the row's objectId column,
	 * which issues one query per row. The cursor must carry an objectId column.
	 */
	public static ArrayList<Document> getDocuments(Cursor c, String thirdPartyId) {
		ArrayList<Document> list = new ArrayList<Document>();

		if (c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0;i < c.getCount();i++) {
				Document document = new Document(c.getString(
					c.getColumnIndex("objectId")));
				list.add(document);
				c.moveToNext();
			}
		}

		return list;
	}

	@Override
	public String getHeaderText() {
		// Rows with a null or empty categoryType fall under "General". The list queries sort by
		// categoryType first, so rows sharing a header stay together.
		String type = getString(Document.CategoryType);
		if (TextUtils.isEmpty(type)) {
			type = "General";
		}
		return type;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example, it's becomes it''s. A null input stays null, and String.format then renders
		// it as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

}
