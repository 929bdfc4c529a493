/*
 * Helpers the screens call to build dialogs, warn when offline, add an event to the device
 * calendar, and show messages. Debug messages go only to the log, tagged with the calling
 * context's class name.
 */
package com.dralatix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Dialogs and messages the screens show.
 */
public class ActivityUtility {

	public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}

	/** Shows a progress dialog with the given title and message, and returns it. */
	public static ProgressDialog getProgressDialog(Context context, boolean indeterminate, String title, String message) {
		// ProgressDialog.show displays the dialog before returning it, so the caller holds it only
		// to dismiss it.
		return ProgressDialog.show(context, title, message, indeterminate);
	}

	/** Whether the device is online; when it is not, a toast says the action needs a connection. */
	public static boolean isOnlineForAction(Context context) {
		boolean online = Globals.isOnline(context);
		// Nothing is shown when online; on false the toast has already told the user, and the
		// caller is to stop the action.
		if (!online) {
			showShortToastMessage(context, context.getString(R.string.missing_required_internet_prefix) + " do this.");
		}
		return online;
	}

	/** Opens the device calendar's new-event screen filled with the event (times in Unix seconds). */
	public static void createCalendarEventOnDevice(Activity activity, String title, String description, long start, long end, String location) {
		// The calendar extras take milliseconds, so the seconds are multiplied by 1000: a start of
		// 1430000000 becomes 1430000000000.
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.DESCRIPTION, description)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start * 1000L)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end * 1000L);
		activity.startActivity(intent);
	}

	/** Logs a message meant for developers. */
	public static void showDebugMessage(Context context, String message) {
		showDebugMessage(context, message, Toast.LENGTH_SHORT);
	}

	/** Logs a message meant for developers. */
	public static void showDebugMessage(Context context, String message, int duration) {
		// String.valueOf turns a null message into "null", so Log.d always receives text.
		Log.d(context.getClass().getSimpleName(), String.valueOf(message));
	}

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
