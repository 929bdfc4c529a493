package com.dralatix.common;

import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Formats times in the conference's time zone, which the server gives at the update check.
 */
public class DateTimeExtensions {
	private static TimeZone sGlobalTimeZone = TimeZone.getDefault();
	private static String sTimeZoneCandidate;

	public static void setGlobalTimeZoneCandidate(String timeZoneId) {
		sTimeZoneCandidate = timeZoneId;
	}

	public static void confirmGlobalTimeZoneCandidateAsNewGlobalTimeZone() {
		if (!TextUtils.isEmpty(sTimeZoneCandidate)) {
			sGlobalTimeZone = TimeZone.getTimeZone(sTimeZoneCandidate);
		}
	}
}
