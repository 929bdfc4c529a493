/*
 * Both lookups read the default shared preferences of the given context. The one-key form passes
 * "" as the default, so a missing key yields an empty string rather than null.
 */
package com.dralatix.utility;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's shared preferences.
 */
public class QMSharedPreferenceUtility {

	/** The string stored under the key, or "". */
	public static String getStringSharedPreferences(Context context, String key) {
		return getStringSharedPreferences(context, key, "");
	}

	public static String getStringSharedPreferences(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}
}
