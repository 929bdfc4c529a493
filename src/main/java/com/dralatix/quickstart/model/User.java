/*
 * Stores the logged-in user's state in the default shared preferences of Globals.context, one key
 * per value. setUser records the attendee id and token from the login reply, and whether My
 * Schedule must be downloaded; the logged-in flag is set separately. logout removes all five keys,
 * and the getters then return their empty defaults of "" or false.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dralatix.quickstart.configuration.Globals;

/**
 * The logged-in attendee, the token the server gave at login and the user's flags, kept in the
 * shared preferences.
 */
public class User {
	private static final String ATTENDEE_ID = "userAttendeeId";
	private static final String TOKEN = "userAuthenticationToken";
	private static final String LOGGED_IN = "userLoggedIn";
	private static final String IS_CMS_INPUT = "userIsCMSInput";
	private static final String SHOULD_DOWNLOAD_MY_SCHEDULE = "userShouldDownloadMySchedule";

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(Globals.context);
	}

	public static void setUser(Attendee attendee) {
		// The schedule flag is computed at login from MySchedule, not passed in. commit writes
		// synchronously, so a read right after sees the new values.
		preferences().edit().putString(ATTENDEE_ID, attendee.getString("attendeeId"))
				.putString(TOKEN, attendee.getString("token"))
				.putBoolean(SHOULD_DOWNLOAD_MY_SCHEDULE, MySchedule.isMyScheduleDownloadNeeded()).commit();
	}

	public static String getUserAttendeeId() {
		// Gives "" when no user was stored, or after logout.
		return preferences().getString(ATTENDEE_ID, "");
	}

	public static String getUserAuthenticationToken() {
		return preferences().getString(TOKEN, "");
	}

	public static void setUserLoggedIn(boolean loggedIn) {
		preferences().edit().putBoolean(LOGGED_IN, loggedIn).commit();
	}

	public static boolean getUserLoggedIn() {
		return preferences().getBoolean(LOGGED_IN, false);
	}

	public static void setUserIsCMSInput(boolean isCMSInput) {
		preferences().edit().putBoolean(IS_CMS_INPUT, isCMSInput).commit();
	}

	public static void setUserShouldDownloadMySchedule(boolean shouldDownload) {
		preferences().edit().putBoolean(SHOULD_DOWNLOAD_MY_SCHEDULE, shouldDownload).commit();
	}

	public static boolean getUserIsCMSInput() {
		return preferences().getBoolean(IS_CMS_INPUT, false);
	}

	/** Whether My Schedule is to be fetched from the server, as it is for a user logged in while the schedule is synced. */
	public static boolean getUserShouldDownloadMySchedule() {
		return preferences().getBoolean(SHOULD_DOWNLOAD_MY_SCHEDULE, false);
	}

	/** Forgets the user, its token and its flags. */
	public static void logout(Context context, String dbContextName) {
		preferences().edit().remove(ATTENDEE_ID).remove(TOKEN).remove(LOGGED_IN).remove(IS_CMS_INPUT)
				.remove(SHOULD_DOWNLOAD_MY_SCHEDULE).commit();
	}
}
