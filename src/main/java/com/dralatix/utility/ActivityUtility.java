package com.dralatix.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
		return ProgressDialog.show(context, title, message, indeterminate);
	}

	/** Whether the device is online; when it is not, a toast says the action needs a connection. */
	public static boolean isOnlineForAction(Context context) {
		boolean online = Globals.isOnline(context);
		if (!online) {
			showShortToastMessage(context, context.getString(R.string.missing_required_internet_prefix) + " do this.");
		}
		return online;
	}

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
