/*
 * Keeps one SQLiteDatabase per file name in a static map. A file is opened on its first request,
 * and its matching schema script is run then. getInstanceWithAttachedDB also attaches the other
 * file once per connection, so joins can span both files. closeAll drops every connection;
 * encryptDatabase calls it before replacing a file on disk. The last server update vintage is kept
 * in shared preferences, apart from the files.
 */
package com.dralatix.quickstart.activerecord;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.configuration.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * One open connection per database file of the app's database folder. ConferenceDB.db holds the
 * conference content and UserInfoDB.db the user's own rows; a connection may attach the other
 * file under the name UserInfoDB or ConferenceDB. A file gets its schema from res/raw when it is
 * opened.
 */
public class Database {
	private static final String TAG = Database.class.getSimpleName();
	public static final String CONFERENCE_DB = "ConferenceDB.db";
	public static final String USER_INFO_DB = "UserInfoDB.db";
	/**
	 * Name of the shared preferences file, and below it the key, that hold the last update
	 * vintage.
	 */
	private static final String PREFS = "database";
	private static final String LAST_SERVER_UPDATE = "lastServerUpdate";

	public static class TABLES_INFO {
		/**
		 * One constant per table; toString() is the table name, getObjectName() the name of one
		 * row's object.
		 */
		public static enum TABLES {
			AttendeeEventLinks("AttendeeEventLink"), Attendees("Attendee"), CompletedPolls("CompletedPoll"), CompletedSurveys("CompletedSurvey"),
			Documents("Document"), EventSpeakerLinks("EventSpeakerLink"), EventTrackLinks("EventTrackLink"),
			Events("Event"), Exhibitors("Exhibitor"), InfoBooths("InfoBooth"),
			LandmarkEventLinks("LandmarkEventLink"), LandmarkExhibitorLinks("LandmarkExhibitorLink"),
			Landmarks("Landmark"), Literals("Literal"), Maps("Map"), Meetings("Meeting"),
			MyFavourites("MyFavourite"), MySchedules("MySchedule"), Speakers("Speaker"), Sponsors("Sponsor"),
			SurveyAnswers("SurveyAnswer"), SurveyQuestions("SurveyQuestion"),
			SurveyQuestionsSurveys("SurveyQuestionsSurvey"), SurveyResponses("SurveyResponse"),
			SurveySessions("SurveySession"), Surveys("Survey"), Venues("Venue");

			private final String mObjectName;

			TABLES(String objectName) {
				mObjectName = objectName;
			}

			public String getObjectName() {
				return mObjectName;
			}

			/** The constant of a table name, or null when there is no such table. */
			public static TABLES fromTableName(String tableName) {
				for (TABLES table : values()) {
					// Matches the enum name, not the object name, and ignores case: "events" gives
					// Events, but "Event" gives null.
					if (table.name().equalsIgnoreCase(tableName)) {
						return table;
					}
				}
				return null;
			}
		}
	}

	private static final HashMap<String, Database> sInstances = new HashMap<String, Database>();

	/**
	 * Opened once in the constructor and closed only by closeAll.
	 */
	private final SQLiteDatabase mDb;
	/**
	 * Set after the ATTACH so that it runs at most once per connection. A reopened connection
	 * starts with false again.
	 */
	private boolean mOtherAttached = false;

	private Database(Context context, String file) {
		// The schema script runs on every open, whether the file is new or not, so each statement
		// must also succeed against a schema that already exists.
		mDb = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(file), null);
		String schema = Globals.readRaw(context, CONFERENCE_DB.equals(file) ? R.raw.conference_db : R.raw.userinfo_db);
		// The script is split on ; into single statements because execSQL runs one at a time.
		// Empty pieces, such as the one after the last ;, are skipped.
		for (String statement : schema.split(";")) {
			if (statement.trim().length() > 0) {
				mDb.execSQL(statement);
			}
		}
	}

	/**
	 * Synchronized so that two threads asking for the same file get one connection.
	 */
	public static synchronized Database getInstance(Context context, String file) {
		Database db = sInstances.get(file);
		if (db == null) {
			File folder = context.getDatabasePath(file).getParentFile();
			if (!folder.exists()) {
				folder.mkdirs();
			}
			db = new Database(context, file);
			sInstances.put(file, db);
		}
		return db;
	}

	/**
	 * The connection of this file with the other database file attached under its own name
	 * (UserInfoDB or ConferenceDB), so that queries can join tables of both.
	 */
	public static synchronized Database getInstanceWithAttachedDB(Context context, String file) {
		Database db = getInstance(context, file);
		if (!db.mOtherAttached) {
			// The other file is the user file for the conference connection, and the conference
			// file for any other name.
			String other = CONFERENCE_DB.equals(file) ? USER_INFO_DB : CONFERENCE_DB;
			// Opening the other file first runs its schema, so its tables exist before they are
			// attached.
			getInstance(context, other);
			// The alias drops .db, so tables of UserInfoDB.db are reached as UserInfoDB.tableName.
			// The path is bound as a parameter.
			db.mDb.execSQL("ATTACH DATABASE ? AS " + other.replace(".db", ""),
					new Object[] { context.getDatabasePath(other).getPath() });
			db.mOtherAttached = true;
		}
		return db;
	}

	/** Closes every connection; the next getInstance opens the files again. */
	public static synchronized void closeAll() {
		// Database objects that callers still hold keep closed connections after this, so they
		// must call getInstance again.
		for (Database db : sInstances.values()) {
			db.mDb.close();
		}
		sInstances.clear();
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return mDb;
	}

	/** Deletes the rows of the table whose column holds the value. */
	public int delete(String table, String column, String value) {
		// Returns the number of rows removed. The value is bound as a parameter; the table and
		// column are pasted in as text.
		return mDb.delete(table, column + " = ?", new String[] { value });
	}

	public Cursor runQuery(String sql, String... args) {
		return mDb.rawQuery(sql, args);
	}

	public void beginTransaction() {
		// Pair this with endTransaction, usually in a finally block. Without
		// setTransactionSuccessful before it, endTransaction rolls the work back.
		mDb.beginTransaction();
	}

	public boolean inTransaction() {
		return mDb.inTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		// Lets other threads use the database during a long transaction, pausing for the given
		// milliseconds before resuming. Returns whether it yielded.
		return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	/** The vintage (Unix seconds) of the conference data on this device; 0 before any update. */
	public static long getLastServerUpdate() {
		// Reads through Globals.context, so the configuration must be loaded first.
		return Globals.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(LAST_SERVER_UPDATE, 0);
	}

	public static void setLastServerUpdate(long vintage) {
		// commit writes synchronously, so the value is on disk when this method returns.
		Globals.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(LAST_SERVER_UPDATE, vintage).commit();
	}

	/** Records the vintage of a database file that replaced the conference database. */
	public static void markSwapDBNewVintageTimestamp(long vintage) {
		// Only stores the vintage as the last server update.
		setLastServerUpdate(vintage);
	}

	/**
	 * Stand-in: SQLCipher's library does not load on the JVM, so the downloaded file is installed
	 * as the target database as it is, and the source file is removed.
	 */
	public static synchronized void encryptDatabase(Context context, File source, String target, String contextName) {
		// Every connection is closed first so that no open handle points at the file being
		// replaced. The next getInstance reopens the file and runs its schema again.
		closeAll();
		File targetFile = context.getDatabasePath(target);
		// deleteDatabase also removes the old database's journal and other side files.
		SQLiteDatabase.deleteDatabase(targetFile);
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(targetFile);
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8 KB blocks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			// The source is removed only after a full copy. On an IOException it stays in place
			// and the error is logged.
			source.delete();
		} catch (IOException e) {
			Log.e(TAG, "Could not install " + source + " as " + target, e);
		}
	}
}
