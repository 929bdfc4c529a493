/*
 * Loads a map row by mapId into the record's cursor, or makes an empty record; the lookup by id
 * does not filter on qmActive.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Record over the Maps table: an interactive map whose landmarks point at events and exhibitors.
 */
public class Map extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Maps.toString();

	public Map() {
		super(TABLE_NAME);
	}

	public Map(String mapId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhereClause("mapId", mapId).execute();
	}
}
