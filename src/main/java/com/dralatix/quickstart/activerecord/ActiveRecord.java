/*
 * Maps one database row to typed getters and a set of pending changes. Reads go through get(): a
 * value set by setValue wins; otherwise the row is read lazily from mCursor into a
 * case-insensitive map and kept in mRow. save() turns the pending changes into ContentValues,
 * chooses update or insert by the object id column, then rereads the stored row and clears the
 * changes. The nested QueryBuilder assembles SELECT text with bound arguments and runs it through
 * Database.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One row of one table. The row is read from a cursor (at its current or a given position), from
 * a query a subclass runs into mCursor, or built from a JSONObject or by setValue. save() writes
 * the values set on it: it updates the row with the same object id, or inserts one.
 */
public class ActiveRecord {
	private static final HashMap<String, Set<String>> sColumns = new HashMap<String, Set<String>>();

	protected String mTableName;
	/**
	 * The database file the record reads and writes. It is the conference database unless a
	 * constructor passes another.
	 */
	protected String mDatabaseName = Database.CONFERENCE_DB;
	protected Cursor mCursor;
	/**
	 * Cursor position of the row. Any negative value makes row() use position 0.
	 */
	private int mPosition = -1;
	/**
	 * Values of the stored row, read lazily from the cursor or refreshed by save(). It stays null
	 * while there is no row.
	 */
	private Map<String, Object> mRow;
	/**
	 * Values set since the last successful save, in the order they were set. Keys keep the
	 * caller's spelling, and setting the same exact key again replaces the earlier value.
	 */
	private final Map<String, Object> mChanges = new LinkedHashMap<String, Object>();

	public ActiveRecord(String tableName) {
		mTableName = tableName;
	}

	public ActiveRecord(String tableName, String databaseName) {
		this(tableName);
		mDatabaseName = databaseName;
	}

	public ActiveRecord(String tableName, Cursor cursor) {
		// Takes the cursor's current position now, so moving the cursor later does not change
		// which row this record reads. A null cursor gives -1.
		this(tableName, cursor, cursor == null ? -1 : cursor.getPosition());
	}

	public ActiveRecord(String tableName, Cursor cursor, int position) {
		this(tableName);
		mCursor = cursor;
		mPosition = position;
	}

	public ActiveRecord(String tableName, Cursor cursor, int position, String databaseName) {
		this(tableName, cursor, position);
		mDatabaseName = databaseName;
	}

	public ActiveRecord(String tableName, Cursor cursor, String databaseName) {
		this(tableName, cursor);
		mDatabaseName = databaseName;
	}

	/**
	 * A record of the given table holding every value of the JSON object. A table that the
	 * database does not know throws NullPointerException.
	 */
	public ActiveRecord(JSONObject json, String tableName) {
		this(tableName);
		// Looks the table up first, so an unknown table fails before any value is copied.
		getObjectIdColumn();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			// JSONObject.NULL becomes Java null, so save() stores SQL NULL rather than the
			// object's text.
			setValue(key, value == JSONObject.NULL ? null : value);
		}
	}

	public ActiveRecord(JSONObject json, String tableName, String databaseName) {
		this(json, tableName);
		mDatabaseName = databaseName;
	}

	/** The object id column: the object name with a lower-case first letter, plus Id. */
	public String getObjectIdColumn() {
		String objectName = Database.TABLES_INFO.TABLES.fromTableName(mTableName).getObjectName();
		// For example, the object name EventSpeakerLink gives eventSpeakerLinkId.
		return Character.toLowerCase(objectName.charAt(0)) + objectName.substring(1) + "Id";
	}

	/** The column ordered without regard to case. */
	public static String lowerFunction(String column) {
		return column + " COLLATE NOCASE";
	}

	private Map<String, Object> row() {
		if (mRow == null && mCursor != null && !mCursor.isClosed()) {
			// Kept after the first successful read. A closed cursor, an empty cursor or a position
			// past the end leaves mRow null, so exists() is false and the next call tries again.
			if (mCursor.moveToPosition(mPosition < 0 ? 0 : mPosition)) {
				mRow = readRow(mCursor);
			}
		}
		return mRow;
	}

	private static Map<String, Object> readRow(Cursor cursor) {
		// Case-insensitive keys let getters find a column however its name is cased. When a join
		// returns two columns with the same name, the first one kept wins, which is why the
		// containsKey check follows.
		Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			if (row.containsKey(names[i])) {
				continue;
			}
			// Integers are kept as Long and reals as Double, so the numeric getters need no
			// parsing. Text and any other type are read as strings.
			switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_INTEGER:
					row.put(names[i], cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					row.put(names[i], cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_NULL:
					row.put(names[i], null);
					break;
				default:
					row.put(names[i], cursor.getString(i));
					break;
			}
		}
		return row;
	}

	private Object get(String column) {
		// Pending changes are searched ignoring case, because mChanges keeps the caller's
		// spelling, and they take precedence over the stored row. A pending null also wins and
		// returns null.
		for (Map.Entry<String, Object> change : mChanges.entrySet()) {
			if (change.getKey().equalsIgnoreCase(column)) {
				return change.getValue();
			}
		}
		Map<String, Object> row = row();
		return row == null ? null : row.get(column);
	}

	/** The column's text; "" when there is no row, no such column or NULL. */
	public String getString(String column) {
		Object value = get(column);
		// Booleans set by setValue read as "1" or "0", which matches how save() stores them and
		// what getBoolean accepts.
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return value == null ? "" : value.toString();
	}

	public long getLong(String column) {
		Object value = get(column);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Text is parsed as a double and then truncated, so "3.9" gives 3 and "-2.5" gives -2.
			// Text that is not a number, and the "" returned for a missing value, give 0.
			return (long) Double.parseDouble(getString(column).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getInt(String column) {
		// Narrows by a cast, so a long outside the int range wraps rather than clamps.
		return (int) getLong(column);
	}

	public double getDouble(String column) {
		Object value = get(column);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			// Text that cannot be parsed, including the "" returned for a missing value, gives 0.
			return Double.parseDouble(getString(column).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True for 1 or "true". */
	public boolean getBoolean(String column) {
		String value = getString(column);
		// Any other text, including "0", "" and "yes", is false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public void setValue(String column, Object value) {
		// Only records the value; nothing is written until save(). Later reads of this column
		// return the new value at once.
		mChanges.put(column, value);
	}

	public boolean exists() {
		// True only once a row has been read from the cursor or reread by save(). Values given
		// only through setValue do not count.
		return row() != null;
	}

	/** Whether the row is active (qmActive 1). */
	public boolean isActive() {
		return getBoolean("qmActive");
	}

	public long getId() {
		// A record with no row and no pending _id gives 0.
		return getLong("_id");
	}

	public String getObjectId() {
		// Pending changes are read first, so an object id set from JSON is seen before any save.
		return getString(getObjectIdColumn());
	}

	public Cursor getCursor() {
		return mCursor;
	}

	private SQLiteDatabase db() {
		// Goes through the shared Database instance, which opens the file on first use with the
		// application context held in Globals.
		return Database.getInstance(Globals.context, mDatabaseName).getSQLiteDatabase();
	}

	private Set<String> columns() {
		// The database name is part of the key because the same table name may exist in both
		// files.
		String key = mDatabaseName + "/" + mTableName;
		Set<String> columns = sColumns.get(key);
		if (columns == null) {
			columns = new HashSet<String>();
			Cursor c = db().rawQuery("PRAGMA table_info(" + mTableName + ")", null);
			while (c.moveToNext()) {
				// Lower-cased so that save() can test change keys without regard to case.
				columns.add(c.getString(c.getColumnIndex("name")).toLowerCase());
			}
			c.close();
			sColumns.put(key, columns);
		}
		return columns;
	}

	/**
	 * Writes the values set on this record: updates the row with the same object id (or, without
	 * one, this record's own row), else inserts a new row. Values of columns the table lacks are
	 * left out.
	 */
	public boolean save() {
		// Only pending changes are written; values read from the row stay as stored.
		ContentValues values = new ContentValues();
		Set<String> columns = columns();
		for (Map.Entry<String, Object> change : mChanges.entrySet()) {
			String column = change.getKey();
			Object value = change.getValue();
			// _id is skipped so an update never changes the row key and an insert gets a fresh
			// one. A change whose key matches no column is dropped here instead of failing the
			// write.
			if (!columns.contains(column.toLowerCase()) || "_id".equalsIgnoreCase(column)) {
				continue;
			}
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0. Double and Float keep their fraction, and other
				// Numbers are stored as long.
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Double || value instanceof Float) {
				values.put(column, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(column, ((Number) value).longValue());
			} else {
				// Anything else, such as a nested JSONObject, is stored as its toString text.
				values.put(column, value.toString());
			}
		}
		long rowId = 0;
		// The object id decides between update and insert. A row that already holds this id is
		// updated, even if this record was never read from that row.
		String objectId = getObjectId();
		if (!TextUtils.isEmpty(objectId)) {
			Cursor c = db().rawQuery("SELECT _id FROM " + mTableName + " WHERE " + getObjectIdColumn() + " = ?",
					new String[] { objectId });
			if (c.moveToFirst()) {
				rowId = c.getLong(0);
			}
			c.close();
		} else if (exists()) {
			rowId = getId();
		}
		// rowId 0 means no existing row was found, so the values are inserted. insertOrThrow
		// raises SQLException instead of returning -1 on failure.
		if (rowId > 0) {
			db().update(mTableName, values, "_id = ?", new String[] { String.valueOf(rowId) });
		} else {
			rowId = db().insertOrThrow(mTableName, null, values);
		}
		// Rereads the stored row so that column defaults and a new _id become visible. Changes are
		// cleared only when that row is found, so a failed reread keeps them.
		Cursor saved = db().rawQuery("SELECT * FROM " + mTableName + " WHERE _id = ?", new String[] { String.valueOf(rowId) });
		if (saved.moveToFirst()) {
			mRow = readRow(saved);
			mChanges.clear();
		}
		saved.close();
		return rowId > 0;
	}

	/** Marks the row inactive (qmActive 0) and saves it. */
	public boolean inactivate() {
		// Passed as the int 0, which save() stores as a long and getBoolean reads as false.
		setValue("qmActive", 0);
		return save();
	}

	public boolean delete() {
		// Deletes by _id only; a record with no row passes getId() as 0.
		return db().delete(mTableName, "_id = ?", new String[] { String.valueOf(getId()) }) > 0;
	}

	/** Closes the cursor this record was read from. */
	public void invalidate() {
		// The isClosed check skips an already closed cursor. After closing, row() reads nothing
		// new, but a row already kept in mRow is still returned.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	/** The cursor a detail tab shows for the given object id; none by default. */
	public Cursor getFragmentContent(String objectId) {
		return null;
	}

	/**
	 * Empty unless a subclass overrides it, as with getDisplayName below.
	 */
	public String getHeaderText() {
		return "";
	}

	public String getDisplayName() {
		return "";
	}

	/**
	 * Builds a SELECT statement. execute() runs it on its database with the values it was given
	 * bound as parameters; buildQueryString() gives the statement with those values quoted in it.
	 */
	public static class QueryBuilder {
		/**
		 * Each constant holds the SQL keywords that build() writes before the joined table.
		 */
		public static enum JOIN_TYPE {
			INNER_JOIN("INNER JOIN"), LEFT_OUTER_JOIN("LEFT OUTER JOIN");

			private final String mSql;

			JOIN_TYPE(String sql) {
				mSql = sql;
			}
		}

		private final Context mContext;
		private final String mDatabaseName;
		private boolean mDistinct = false;
		private final ArrayList<String> mSelect = new ArrayList<String>();
		/**
		 * The name used to qualify from-table columns in the select list and joins: either the
		 * table itself or a union's alias.
		 */
		private String mFrom = "";
		/**
		 * The text written after FROM: the table, or the bracketed union with its alias.
		 */
		private String mFromClause = "";
		private final StringBuilder mJoins = new StringBuilder();
		private final ArrayList<String> mWhere = new ArrayList<String>();
		/**
		 * mWhere holds the conditions with ? marks for execute(). mWhereQuoted holds the same
		 * conditions in the same order, with the values quoted in, for buildQueryString().
		 */
		private final ArrayList<String> mWhereQuoted = new ArrayList<String>();
		/**
		 * Values bound to the ? marks in the order the conditions were added, which is also their
		 * order in the WHERE text.
		 */
		private final ArrayList<String> mArgs = new ArrayList<String>();
		private final ArrayList<String> mOrderBy = new ArrayList<String>();
		private final ArrayList<String> mGroupBy = new ArrayList<String>();

		public QueryBuilder() {
			// Uses the application context held in Globals, so Globals.loadConfiguration must
			// already have run.
			this(Globals.context, Database.CONFERENCE_DB);
		}

		public QueryBuilder(Context context, String databaseName) {
			mContext = context;
			mDatabaseName = databaseName;
		}

		public QueryBuilder setSelect(String... columns) {
			for (String column : columns) {
				mSelect.add(column);
			}
			return this;
		}

		public QueryBuilder addDistinct() {
			mDistinct = true;
			return this;
		}

		public QueryBuilder setFrom(String table) {
			mFrom = table;
			mFromClause = table;
			// Calling this again replaces the from table, but joins already added keep the name
			// they were built with.
			return this;
		}

		/** Selects from the union of two built queries, named alias. */
		public QueryBuilder setFromUnion(String query1, String query2, String alias) {
			mFrom = alias;
			// The two queries are pasted in as text, so they should already have their values
			// quoted in. No arguments are bound for them.
			mFromClause = "(" + query1 + " UNION " + query2 + ") AS " + alias;
			return this;
		}

		/** Joins table on table.column = fromTable.column. */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column) {
			return setJoinClause(type, table, column, mFrom, column);
		}

		/** Joins table on table.column = otherColumn, a bare otherColumn being the from table's. */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column, String otherColumn) {
			// The from name is read now, so call setFrom or setFromUnion before any join. Example:
			// INNER_JOIN, Speakers, speakerId with from table Events gives " INNER JOIN Speakers
			// ON Speakers.speakerId = Events.speakerId".
			mJoins.append(' ').append(type.mSql).append(' ').append(table).append(" ON ")
					.append(table).append('.').append(column).append(" = ")
					.append(otherColumn.contains(".") ? "" : mFrom + ".").append(otherColumn);
			return this;
		}

		/** Joins table on table.column = otherTable.otherColumn. */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column, String otherTable, String otherColumn) {
			return setJoinClause(type, table, column, otherTable + "." + otherColumn);
		}

		/** Conditions given as SQL, each ANDed with the others. */
		public QueryBuilder setWhere(String... conditions) {
			for (String condition : conditions) {
				// Each condition is bracketed so that an OR inside it cannot bind to the AND that
				// joins the conditions.
				mWhere.add("(" + condition + ")");
				mWhereQuoted.add("(" + condition + ")");
			}
			return this;
		}

		/** column = value, the value bound as a parameter. */
		public QueryBuilder setWhereClause(String column, String value) {
			if (value == null) {
				// A null value becomes IS NULL, because = NULL matches no row in SQL. Nothing is
				// bound for it.
				return setWhere(column + " IS NULL");
			}
			mWhere.add(column + " = ?");
			// The quoted copy uses SQLite literal escaping, which doubles single quotes: O'Neil
			// becomes 'O''Neil'.
			mWhereQuoted.add(column + " = " + DatabaseUtils.sqlEscapeString(value));
			mArgs.add(value);
			return this;
		}

		public QueryBuilder setWhereClause(String table, String column, String value) {
			return setWhereClause(table + "." + column, value);
		}

		/** A condition with ? placeholders, the values bound to them in order. */
		public QueryBuilder setWhereWithArgs(String condition, String... values) {
			mWhere.add("(" + condition + ")");
			String quoted = condition;
			for (String value : values) {
				// Each value replaces the first ? still left, so values fill the marks from left
				// to right. For example, "a = ? AND b = ?" with 1 and 2 becomes a = '1' AND b =
				// '2'.
				int mark = quoted.indexOf('?');
				quoted = quoted.substring(0, mark) + DatabaseUtils.sqlEscapeString(value) + quoted.substring(mark + 1);
				mArgs.add(value);
			}
			mWhereQuoted.add("(" + quoted + ")");
			return this;
		}

		/** One condition that holds when any of the given ones does. */
		public QueryBuilder setWhereOr(String... conditions) {
			// Example: "a = 1" and "b = 2" become one condition, a = 1 OR b = 2 in brackets, which
			// is then ANDed with the others.
			return setWhere("(" + TextUtils.join(" OR ", conditions) + ")");
		}

		public QueryBuilder setOrderBy(String... columns) {
			for (String column : columns) {
				mOrderBy.add(column);
			}
			return this;
		}

		/** Orders by the column of the given table. */
		public QueryBuilder setOrderByWithOverride(String column, String table) {
			// Qualifying the column keeps the ordering unambiguous when joined tables share the
			// column name.
			mOrderBy.add(table + "." + column);
			return this;
		}

		public QueryBuilder setGroupBy(String... columns) {
			for (String column : columns) {
				mGroupBy.add(column);
			}
			return this;
		}

		private String build(boolean quoted) {
			StringBuilder sql = new StringBuilder("SELECT ");
			if (mDistinct) {
				sql.append("DISTINCT ");
			}
			// A lone * is the from table's columns, so that joined tables add only the columns
			// named beside it.
			ArrayList<String> select = new ArrayList<String>();
			for (String column : mSelect) {
				String trimmed = column.trim();
				// Example: with from table Events, "*" becomes Events.* and "*, Speakers.name"
				// becomes Events.*, Speakers.name. Other columns pass through unchanged.
				select.add(trimmed.equals("*") || trimmed.startsWith("*,") ? mFrom + "." + trimmed : column);
			}
			sql.append(select.isEmpty() ? mFrom + ".*" : TextUtils.join(", ", select));
			// Each join carries its own leading space, so joins follow the FROM text directly.
			sql.append(" FROM ").append(mFromClause).append(mJoins);
			if (!mWhere.isEmpty()) {
				sql.append(" WHERE ").append(TextUtils.join(" AND ", quoted ? mWhereQuoted : mWhere));
			}
			// GROUP BY is written before ORDER BY, as SQL requires.
			if (!mGroupBy.isEmpty()) {
				sql.append(" GROUP BY ").append(TextUtils.join(", ", mGroupBy));
			}
			if (!mOrderBy.isEmpty()) {
				sql.append(" ORDER BY ").append(TextUtils.join(", ", mOrderBy));
			}
			return sql.toString();
		}

		/** The statement with the bound values quoted into it. */
		public String buildQueryString() {
			// Gives SQL text that needs no bound arguments, as the queries passed to setFromUnion
			// require.
			return build(true);
		}

		public Cursor execute() {
			// Runs the ? form with mArgs bound, so no values are spliced into the text here. The
			// caller owns the returned cursor and closes it.
			return Database.getInstance(mContext, mDatabaseName).runQuery(build(false), mArgs.toArray(new String[0]));
		}
	}
}
