/*
 * Reports analytics through Android's Log under the class's simple name, using one instance shared
 * by the whole process. Sessions log when they start and stop, and events log their name followed
 * by their parameters.
 */
package com.dralatix.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each session and event.
 */
public class QuickAnalytics {
	private static final String TAG = QuickAnalytics.class.getSimpleName();
	private static final QuickAnalytics sInstance = new QuickAnalytics();

	public static QuickAnalytics getInstance() {
		return sInstance;
	}

	public void startSessionAndWait(Context context, String contextName) {
		Log.i(TAG, "session started for " + contextName);
	}

	public void stopSession() {
		Log.i(TAG, "session stopped");
	}

	public void reportEvent(String event, String... parameters) {
		// The parameters are joined with commas; for example, reportEvent("open", "a", "b") logs
		// "open a,b".
		Log.i(TAG, event + " " + TextUtils.join(",", parameters));
	}
}
