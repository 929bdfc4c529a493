/*
 * Both methods run on the loader's worker thread, and getLoaderCursorResult is called only when
 * getLoaderArrayResult returns null.
 */
package com.dralatix.generic.loader;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The query an ActiveRecordArrayLoader runs on its worker thread. The loader takes the list
 * result; when that is null it turns the rows of the cursor result into records.
 */
public interface ActiveRecordCustomLoaderQuery {

	Cursor getLoaderCursorResult();

	ArrayList<?> getLoaderArrayResult();
}
