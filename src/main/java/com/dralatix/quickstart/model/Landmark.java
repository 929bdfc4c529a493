/*
 * Queries and wraps rows of the landmark table, where each landmark has a position (x, y), a
 * radius, an optional map id and a tableReference/tableId pair naming the object it marks. Static
 * finders build QueryBuilder queries and return the raw Cursor, and getLandmarks turns such a
 * cursor into one Landmark per row. Most finders keep only rows with qmActive = 1. A landmark can
 * also be encoded as a hyphen-joined map reference string and split back into its parts.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Landmark extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Landmarks
			.toString();
	public static final String TABLE_EXHIBITOR = Database.TABLES_INFO.TABLES.Exhibitors
			.getObjectName();
	public static final String TABLE_SPONSOR = Database.TABLES_INFO.TABLES.Sponsors
			.getObjectName();
	public static final String TABLE_INFOBOOTH = Database.TABLES_INFO.TABLES.InfoBooths
			.getObjectName();
	public static final String TABLE_EVENT = Database.TABLES_INFO.TABLES.Events
			.toString();
	public static final String MapId = "mapId";

	public static final String LandmarkId = "landmarkId";
	public static final String TableId = "tableId";
	public static final String TableReference = "tableReference";
	public static final String Name = "name";
	public static final String Description = "description";
	public static final String Type = "type";
	public static final String X = "x";
	public static final String Y = "y";
	public static final String Radius = "radius";

	public Landmark(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Landmark(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Landmark(String landmarkId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause(LandmarkId, landmarkId).execute();
	}

	/**
	 * Looks up by the numeric _id column, with the long concatenated straight into the WHERE text.
	 */
	public Landmark(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("_id=" + _id).execute();
	}

	public Landmark() {
		super(TABLE_NAME);
	}

	public static Cursor getLandmarkByTableAndId(String tablePrefix,
			String objectId) {
		return getLandmarkByTableAndId(tablePrefix, objectId, null);
	}

	/**
	 * With map null, every active landmark for the table/object pair matches. Otherwise the extra
	 * mapId condition, read from map.getString("mapId"), limits the result to that map.
	 */
	public static Cursor getLandmarkByTableAndId(String tablePrefix,
			String objectId, Map map) {
		Cursor cursor;
		if (map == null) {
			cursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
					.setWhereClause("qmActive", "1")
					.setWhereClause(TableReference, tablePrefix)
					.setWhereClause(TableId, objectId).execute();
		} else {
			cursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
					.setWhereClause("qmActive", "1")
					.setWhereClause(MapId, map.getString("mapId"))
					.setWhereClause(TableReference, tablePrefix)
					.setWhereClause(TableId, objectId).execute();
		}
		return cursor;
	}

	/**
	 * Reaches landmarks through a link table: userTablePrefix is joined to the landmark table on
	 * landmarkId, and tablePrefix to userTablePrefix on foreignKey, so the objectId filter on
	 * tablePrefix.foreignKey selects the landmarks linked to that object. The qmActive check is
	 * qualified with the landmark table so it applies to the landmark rows of the join.
	 */
	public static Cursor getLandmarkByTableAndId(String tablePrefix,
			String userTablePrefix, String foreignKey, String objectId, Map map) {
		Cursor cursor;
		if (map == null) {
			cursor = new QueryBuilder()
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setJoinClause(
							QueryBuilder.JOIN_TYPE.INNER_JOIN,
							userTablePrefix, LandmarkId,
							TABLE_NAME, LandmarkId)
					.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,
							tablePrefix, foreignKey,
							userTablePrefix, foreignKey)
					.setWhereClause(
							tablePrefix + "." + foreignKey,
							objectId).setWhereClause(TABLE_NAME, "qmActive", "1").execute();
		} else {
			cursor = new QueryBuilder()
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setJoinClause(
							QueryBuilder.JOIN_TYPE.INNER_JOIN,
							userTablePrefix, LandmarkId,
							TABLE_NAME, LandmarkId)
					.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,
							tablePrefix, foreignKey,
							userTablePrefix, foreignKey)
					.setWhereClause(MapId, map.getString("mapId"))
					.setWhereClause(
							tablePrefix + "." + foreignKey,
							objectId).setWhereClause(TABLE_NAME, "qmActive", "1").execute();
		}
		return cursor;
	}

	/**
	 * Joins events on eventId = tableId and keeps landmarks whose event has the given location,
	 * with both the landmark and the event active.
	 */
	public static Cursor getLandmarksOfEventsWithSimilarLocations(String location) {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).
				setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,
						Event.TABLE_NAME, "eventId", TableId).
				setWhereClause("location", location).
				setWhereClause(TABLE_NAME, "qmActive", "1")
				.setWhereClause(Event.TABLE_NAME, "qmActive", "1").execute();
	}

	/**
	 * Uses a square box, not a circle. For x = 100, y = 50, radius = 10 it keeps active landmarks
	 * with 90 <= x <= 110 and 40 <= y <= 60, bounds inclusive, sorted by tableReference then
	 * tableId.
	 */
	public static Cursor getLandmarksCloseBy(Landmark qLandmark) {
		long startX = qLandmark.getLong(X) - qLandmark.getLong(Radius);
		long startY = qLandmark.getLong(Y) - qLandmark.getLong(Radius);
		long endX = qLandmark.getLong(X) + qLandmark.getLong(Radius);
		long endY = qLandmark.getLong(Y) + qLandmark.getLong(Radius);
		return new QueryBuilder().setSelect("*").addDistinct()
				.setFrom(TABLE_NAME).setWhereClause(TABLE_NAME, "qmActive", "1").setWhere(
						X + " >= " + startX, Y + " >= " + startY,
						X + " <= " + endX, Y + " <= " + endY)
				.setOrderBy(TableReference, TableId).execute();
	}

	/**
	 * An empty or null location falls back to getLandmarksCloseBy. Otherwise the same box query
	 * and a location query are only built as SQL strings, combined by setFromUnion under the alias
	 * unionTable, and the union is sorted by tableReference then tableId.
	 */
	public static Cursor getLandmarkdCloseByAndSimilarLocations(Landmark qLandmark, String location) {
		Cursor cursor;
		if (TextUtils.isEmpty(location)) {
			cursor = getLandmarksCloseBy(qLandmark);
		} else {
			long startX = qLandmark.getLong(X) - qLandmark.getLong(Radius);
			long startY = qLandmark.getLong(Y) - qLandmark.getLong(Radius);
			long endX = qLandmark.getLong(X) + qLandmark.getLong(Radius);
			long endY = qLandmark.getLong(Y) + qLandmark.getLong(Radius);

			String closeByQuery = new QueryBuilder().setSelect("*").addDistinct()
					.setFrom(TABLE_NAME).setWhereClause(TABLE_NAME, "qmActive", "1").setWhere(
							X + " >= " + startX, Y + " >= " + startY,
							X + " <= " + endX, Y + " <= " + endY)
					.buildQueryString();

			String sameLocationQuery = new QueryBuilder().setSelect("*").
					setFrom(TABLE_NAME).
					setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN,
							Event.TABLE_NAME, "eventId", TableId).
					setWhereClause("location", location).
					setWhereClause(TABLE_NAME, "qmActive", "1")
					.setWhereClause(Event.TABLE_NAME, "qmActive", "1").buildQueryString();

			cursor = new QueryBuilder()
					.setSelect("unionTable.*")
					.setFromUnion(closeByQuery, sameLocationQuery, "unionTable")
					.setOrderBy("unionTable."+ TableReference, "unionTable." + TableId)
					.execute();
		}
		return cursor;
	}

	public static Cursor getLandmarkByMapId(String mapId) {
		return new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1")
				.setWhereClause(MapId, mapId).execute();
	}

	public static Cursor getAllLandmark() {
		return new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere(
						String.format("qmActive = 1"))
				.execute();
	}

	/**
	 * Moves the cursor from the first row one step per index, so each Landmark is built at
	 * position i. An empty cursor gives an empty list, and a null cursor throws
	 * NullPointerException.
	 */
	public static ArrayList<Landmark> getLandmarks(Cursor cursor) {
		ArrayList<Landmark> landmarks = new ArrayList<Landmark>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Landmark landmark = new Landmark(cursor, i);
				landmarks.add(landmark);
				cursor.moveToNext();
			}
		}
		return landmarks;
	}
	
	/**
	 * Joins getObjectId(), tableReference and tableId with '-', giving for example "L5-T1-42". The
	 * three static getters below read these parts back by index.
	 */
	public String getLandmarkMapReferenceId() {
		return getObjectId() +"-"+getString(TableReference) +"-"+getString(TableId);
	}
	
	public static String getLandmarkIdFromLandmarkMapReferenceId(String mapRefId) {
		return getLandmarkReferenceIdParts(mapRefId, 0);
	}
	public static String getLandmarkTableReferenceFromLandmarkMapReferenceId(String mapRefId) {
		return getLandmarkReferenceIdParts(mapRefId, 1);
	}
	public static String getLandmarkTableIdFromLandmarkMapReferenceId(String mapRefId) {
		return getLandmarkReferenceIdParts(mapRefId, 2);
	}
	/**
	 * Splits on every '-', so the parts must not contain '-' themselves: "L5-T1-42" gives "L5",
	 * "T1" and "42" for indexes 0 to 2. A string with fewer than index + 1 parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getLandmarkReferenceIdParts(String mapRefenceId, int index) {
		String[] refIdParts = mapRefenceId.split("-");
		return refIdParts[index];
	}
}
