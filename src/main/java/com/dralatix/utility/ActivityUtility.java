package com.dralatix.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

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

	public static void showShortToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
