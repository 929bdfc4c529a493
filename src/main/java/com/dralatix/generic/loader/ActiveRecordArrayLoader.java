/*
 * Turns a caller's query into a list for the support loader framework. forceLoad runs
 * loadInBackground on a worker thread, which takes the query's list or builds records from its
 * cursor through newRecord. deliverResult then keeps the result in mData and passes it on while
 * the loader is started. onStartLoading hands back that cached list at once and reloads only when
 * no list is cached or the content was marked changed; onReset drops it, so the next start loads
 * again.
 */
package com.dralatix.generic.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;

import java.util.ArrayList;

/**
 * Loads a list of ActiveRecords on a worker thread through a query that the caller supplies.
 * The query's list result is used when it has one; otherwise each row of its cursor result, from
 * the first row on (or from offset, when not -1) and at most limit rows (when not -1), becomes a
 * record of the given class. A class that keeps its own table is built with its (Cursor, int)
 * constructor; a plain ActiveRecord takes the table and database names given here, an empty
 * database name meaning the conference database.
 */
public class ActiveRecordArrayLoader extends AsyncTaskLoader<ArrayList<?>> {

	private final ActiveRecordCustomLoaderQuery mQuery;
	private final Class<? extends ActiveRecord> mRecordClass;
	private final String mTableName;
	private final int mOffset;
	private final int mLimit;
	private final String mDatabaseName;
	/**
	 * The last result delivered, kept even while stopped so that a restart can show it without a
	 * reload; null until the first load ends and after a reset.
	 */
	private ArrayList<?> mData;

	public ActiveRecordArrayLoader(Context context, ActiveRecordCustomLoaderQuery query, Class<? extends ActiveRecord> recordClass,
			String tableName, int offset, int limit, String databaseName) {
		super(context);
		mQuery = query;
		mRecordClass = recordClass;
		mTableName = tableName;
		mOffset = offset;
		mLimit = limit;
		mDatabaseName = databaseName;
	}

	@Override
	public ArrayList<?> loadInBackground() {
		ArrayList<?> result = mQuery.getLoaderArrayResult();
		if (result != null) {
			// A new list each time: the query may hand back the same list it fills on every
			// load, and the loader manager passes on only a result that differs from the last.
			return new ArrayList<Object>(result);
		}
		ArrayList<ActiveRecord> records = new ArrayList<ActiveRecord>();
		Cursor cursor = mQuery.getLoaderCursorResult();
		if (cursor == null) {
			return records;
		}
		// Any negative offset counts as 0 and any negative limit as no limit. With offset 5, limit
		// 10 and 12 rows, end is min(12, 15) = 12, giving the 7 records at positions 5 to 11; an
		// offset at or past the row count leaves the list empty.
		int first = mOffset < 0 ? 0 : mOffset;
		int end = mLimit < 0 ? cursor.getCount() : Math.min(cursor.getCount(), first + mLimit);
		for (int position = first; position < end; position++) {
			records.add(newRecord(cursor, position));
		}
		return records;
	}

	private ActiveRecord newRecord(Cursor cursor, int position) {
		// Only the exact ActiveRecord class takes the table name here; its subclasses go the
		// reflective path and must build themselves from the cursor row alone.
		if (mRecordClass == ActiveRecord.class) {
			if (TextUtils.isEmpty(mDatabaseName)) {
				return new ActiveRecord(mTableName, cursor, position);
			}
			return new ActiveRecord(mTableName, cursor, position, mDatabaseName);
		}
		try {
			// Any reflective failure, including an exception thrown inside the constructor itself,
			// ends the load with this IllegalStateException.
			return mRecordClass.getConstructor(Cursor.class, int.class).newInstance(cursor, position);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(mRecordClass.getName() + " has no public (Cursor, int) constructor", e);
		}
	}

	@Override
	public void deliverResult(ArrayList<?> data) {
		mData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mData != null) {
			deliverResult(mData);
		}
		if (takeContentChanged() || mData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mData = null;
	}
}
