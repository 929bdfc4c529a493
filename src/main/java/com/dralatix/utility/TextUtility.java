package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sets text, its style and views' visibility; a null view is left alone.
 */
public class TextUtility {

	public static void setText(TextView view, String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public static String getTextFromResource(Context context, int resId) {
		return context.getString(resId);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void setTextColor(TextView view, int color) {
		if (view != null) {
			view.setTextColor(color);
		}
	}

	/** Size in sp, colour and typeface style (Typeface.NORMAL, BOLD, ...). */
	public static void setTextStyle(TextView view, int size, int color, int style) {
		if (view != null) {
			view.setTextSize(size);
			view.setTextColor(color);
			view.setTypeface(Typeface.DEFAULT, style);
		}
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
