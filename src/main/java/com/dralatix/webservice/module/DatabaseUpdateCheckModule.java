package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.DatabaseUpdateCheckObject;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the current database context changed since a given time, and tells the
 * callback whether to apply a delta update or download the whole database.
 */
public class DatabaseUpdateCheckModule extends WebServiceModule {

	private static final String TAG = DatabaseUpdateCheckModule.class.getSimpleName();
	private static final String LOG_TAG_UPDATE = "Update";

	public static final String UPDATE_CHECK_FULL_DATABASE_DOWNLOAD = "db_download";
	public static final String UPDATE_CHECK_DATABASE_UPDATE = "db_update";

	private long mInitialDBCheckTime = 0;
	private String mLastUpdateTime = "0";
	private boolean mForceDownload = false;

	/**
	 * This constructor is private so it can only be called through the startUpdateCheck(...) method.
	 */
	private DatabaseUpdateCheckModule(String lastUpdateTime, boolean forceDownload){
		mForceDownload = forceDownload;
		mLastUpdateTime = lastUpdateTime;
	}

	/**
	 * Starts the process for checking for db updates. See {@link DatabaseUpdateCheckModule#handleDatabaseUpdateCheckResponse(JSONObject, WebServiceCallback)} for
	 * further logic on how the update check result is handled.
	 *
	 * @param ws The WebService instance that will make the webservice call
	 * @param lastUpdateTime String representation in unix timestamp of the db last update
	 * @param forceDownload Determines whether forcing a full db download
	 */
	public static void startUpdateCheck(WebService ws, String lastUpdateTime, boolean forceDownload) {
		// Type 256 must match the cases in getRequestParams and handleResponse. Any other value
		// gives a null request bundle and no response handling.
		ws.requestAsynchronously(METHOD_TYPES.DATABASE_UPDATE_CHECK, new DatabaseUpdateCheckModule(lastUpdateTime, forceDownload), false);
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		RequestBundle bundle = null;
		switch(type) {
			case METHOD_TYPES.DATABASE_UPDATE_CHECK:
				bundle = getDatabaseUpdateCheckParams(type);
				break;
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
	}

	@Override
	public void handleResponse(int type, JSONObject data, WebServiceCallback callback, Bundle requestBundle) throws JSONException {
		// Any "isError" key means failure, whatever its value. Its string form becomes the failure
		// message.
		if (data.has("isError")) {
			callback.webServiceFail(data.get("isError").toString(), null);
		}
		else {
			switch(type) {
				case METHOD_TYPES.DATABASE_UPDATE_CHECK:
					handleDatabaseUpdateCheckResponse(data, callback);
					break;
			}
		}
	}

	/**
	 * Will parse a {@link DatabaseUpdateCheckObject} to send back callbacks. It will adjust its return values
	 * depending on whether a full download is forced and on <p/>
	 * Globals.SETTINGS.DB_UPDATE_THRESHOLD
	 *
	 * @throws JSONException
	 */
	private void handleDatabaseUpdateCheckResponse(JSONObject result, WebServiceCallback callback) throws JSONException {
		DatabaseUpdateCheckObject dbObj = new DatabaseUpdateCheckObject(result.toString());
		DateTimeExtensions.setGlobalTimeZoneCandidate(dbObj.timezoneId);
		// The server's time zone is confirmed straight away, so it is global before the callback
		// runs.
		DateTimeExtensions.confirmGlobalTimeZoneCandidateAsNewGlobalTimeZone();
		Bundle b = new Bundle();

		//Forces a full db download
		if(mForceDownload){
			dbObj.isUpdateAvailable = true;
			// A negative size falls outside the delta range below, so a forced download always
			// takes the full-download branch.
			dbObj.deltaSize = -1;
		}

		if(dbObj.isUpdateAvailable){
			// Only a size from 0 up to the threshold, inclusive, is applied as a delta. With a
			// threshold of 500, sizes 0 and 500 update, while 501 or -1 mean a full download.
			if(dbObj.deltaSize <= Globals.SETTINGS.DB_UPDATE_THRESHOLD && dbObj.deltaSize >= 0){
				//don't perform full db download
				b.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, false);
				b.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, true);
			}
			else{
				//perform full db download
				b.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, true);
				b.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, true);
			}
		}
		else{
			//don't perform anything
			b.putBoolean(UPDATE_CHECK_FULL_DATABASE_DOWNLOAD, false);
			b.putBoolean(UPDATE_CHECK_DATABASE_UPDATE, false);
		}

		// The start time is set when the request params are built. Until then it is 0, and this
		// logs milliseconds since the epoch.
		long elapsedTimeForCheckDBUpdate = System.currentTimeMillis() - mInitialDBCheckTime;
		Log.i(LOG_TAG_UPDATE, String.format("DB Update check completed [elapsedTimeForCheckDBUpdate=%sms]", elapsedTimeForCheckDBUpdate));

		callback.webServiceCallback(null, b);
	}

	/**
	 * This method will automatically call the guid of the currently selected {@link DatabaseInfo} and the last updated time.
	 *
	 * @param moduleType The int indicated the calling method. This is passed through to other client-side
	 *  implementable interface methods for tracking
	 * @return {@link RequestBundle}
	 */
	private RequestBundle getDatabaseUpdateCheckParams(int moduleType) {

		//Start time for measuring how long the update check takes
		mInitialDBCheckTime = System.currentTimeMillis();

		String contextGuid = DatabaseInfo.getCurrentContextName("Default");
		Object[] arguments = { contextGuid, mLastUpdateTime };
		return new RequestBundle("checkDBUpdates", moduleType, "", arguments);
	}
}
