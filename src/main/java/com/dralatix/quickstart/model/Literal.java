/*
 * Looks up text values stored per platform in the literal table by their literalKey.
 * getLiteralByKey returns the record for a key or null, and getLiteralStringByKey reads its
 * Android column, using the iPhone column when the Android one is empty. The LITERAL_ constants
 * are literalKey values for these lookups.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Literal extends ActiveRecord {
	public static final String TAG = Literal.class.getSimpleName();
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Literals
			.toString();
	public static final String LiteralId = "literalId";
	public static final String LiteralKey = "literalKey";
	public static final String AndroidStr = "AndroidStr";
	public static final String WP7Str = "WP7Str";
	public static final String BlackBerryStr = "BlackBerryStr";
	public static final String WebSiteStr = "WebSiteStr";
	public static final String iPhoneStr = "iPhoneStr";

	// Literals: literalKey
	public static final String LITERAL_KEY_INTERACTIVE_MAP = "interactiveMapId";
	public static final String LITERAL_REGISTER_URL = "registrationUrl";
	public static final String LITERAL_RESTRICTION_MESSAGE = "CMSInputRestrictionMessage";

	// Game literal keys
	public static final String LITERAL_LOGIN_INSTRUCTIONS = "loginInstructions";
	public static final String LITERAL_GAME_INSTRUCTION = "gameInstruction";
	public static final String LITERAL_GAME_LEADERBOARD = "gameLeaderboard";

	public Literal(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Literal(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Literal(String literalId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause(LiteralId, literalId).execute();
	}

	public Literal(long _literalId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhere("_id=" + _literalId).execute();
	}

	/**
	 * With no row, the cursor is closed here and null is returned. Otherwise the cursor stays open
	 * inside the returned Literal, which is built on the first row.
	 */
	public static Literal getLiteralByKey(String qKey) {
		Literal qLiteral = null;
		Cursor c = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
				.setWhereClause(Literal.LiteralKey, qKey).execute();
		if (c.getCount() > 0) {
			// Duplicate keys are logged; the first row is used
			if (c.getCount() > 1) {
				Log.e(TAG, "Duplicate key found in table: " + qKey);
			}
			c.moveToFirst();
			qLiteral = new Literal(c);
		} else {
			c.close();
		}
		return qLiteral;
	}

	/**
	 * Returns "" when the key has no row. The value is read into a local before invalidate() is
	 * called on the record.
	 */
	public static String getLiteralStringByKey(String qKey) {
		String literalString = "";
		Literal qLiteral = getLiteralByKey(qKey);
		if (qLiteral != null) {
			literalString = qLiteral.getString(Literal.AndroidStr);
			// TextUtils.isEmpty treats null and "" alike, so either one falls back to iPhoneStr.
			if (TextUtils.isEmpty(literalString)) {
				literalString = qLiteral.getString(Literal.iPhoneStr);
			}
			qLiteral.invalidate();
		}
		return literalString;
	}
}
