/*
 * Formats and converts times and dates, always with Locale.US patterns. formatTime uses a global
 * time zone that changes in two steps: setGlobalTimeZoneCandidate stores an id, and
 * confirmGlobalTimeZoneCandidateAsNewGlobalTimeZone applies it. Until then the device's default
 * zone applies.
 */
package com.dralatix.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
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
		// A null or empty candidate leaves the current zone. An unknown id gives GMT, as
		// TimeZone.getTimeZone does.
		if (!TextUtils.isEmpty(sTimeZoneCandidate)) {
			sGlobalTimeZone = TimeZone.getTimeZone(sTimeZoneCandidate);
		}
	}

	/** The current time in Unix milliseconds. */
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** Formats Unix seconds with the pattern, in the conference's time zone. */
	public static String formatTime(long unixSeconds, String pattern) {
		// A new SimpleDateFormat is made on each call because its instances hold state and can't
		// be shared between threads.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(sGlobalTimeZone);
		// Seconds are turned into milliseconds; for example, 3600 becomes 3,600,000.
		return format.format(new Date(unixSeconds * 1000L));
	}

	/** Formats Unix seconds as a time of day ("h:mm a"). */
	public static String formatTime(long unixSeconds) {
		return formatTime(unixSeconds, "h:mm a");
	}

	/** Formats a yyyy-MM-dd date with the pattern. */
	public static String formatDateString(String date, String pattern) {
		return convertDateStringFormat(date, "yyyy-MM-dd", pattern);
	}

	/**
	 * Rewrites a date or time text from one pattern to another; text that does not match the
	 * first pattern is returned as it is.
	 */
	public static String convertDateStringFormat(String text, String fromPattern, String toPattern) {
		try {
			// Parsing and formatting both use the default zone, so only the layout of the text
			// changes and never the time it shows.
			Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(text);
			return new SimpleDateFormat(toPattern, Locale.US).format(date);
		} catch (ParseException e) {
			return text;
		}
	}
}
