/*
 * Parses the update check reply. isUpdateAvailable is required, and a missing key throws
 * JSONException; deltaSize defaults to -1 and timezoneId to an empty string when absent.
 */
package com.dralatix.quickstart.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to the database update check.
 */
public class DatabaseUpdateCheckObject {
	public boolean isUpdateAvailable;
	/** How many rows changed since the client's last update. */
	public long deltaSize;
	public String timezoneId;

	public DatabaseUpdateCheckObject(String json) throws JSONException {
		JSONObject result = new JSONObject(json);
		isUpdateAvailable = result.getBoolean("isUpdateAvailable");
		deltaSize = result.optLong("deltaSize", -1);
		timezoneId = result.optString("timezoneId");
	}
}
