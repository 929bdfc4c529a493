/*
 * Screens call these static helpers with views that may be absent from their layout, so every
 * setter checks for null and then does nothing. The row styles take their size and colours from
 * QMDefaultStyleSheet. Section headers, web view HTML and the email check follow the same
 * null-tolerant pattern.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;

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

	public static void setTextBackgroundColor(View view, int color) {
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	/** Size in sp, colour and typeface style (Typeface.NORMAL, BOLD, ...). */
	public static void setTextStyle(TextView view, int size, int color, int style) {
		if (view != null) {
			// TextView.setTextSize(float) takes scaled pixels (sp), so the int size is read as sp.
			view.setTextSize(size);
			view.setTextColor(color);
			// DEFAULT combined with the style lets Android synthesize bold from the normal face.
			view.setTypeface(Typeface.DEFAULT, style);
		}
	}

	public static void setTextSize(TextView view, float size) {
		if (view != null) {
			view.setTextSize(size);
		}
	}

	/** The style of a row's main text. */
	public static void setTextStylePrimary(TextView view) {
		setTextStyle(view, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	/** The style of a row's other texts. */
	public static void setTextStyleSecondary(TextView view) {
		// Secondary text is two sp smaller than primary. For example, a default size of 16 gives
		// 14.
		setTextStyle(view, QMDefaultStyleSheet.getDefaultTextSize() - 2, QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	/** Sets the text; an empty one hides the view and its dependent (such as its label). */
	public static void setTextWithDependents(TextView view, String text, View dependent) {
		setText(view, text);
		// isEmpty is true for both null and "", so either one hides the view and its dependent.
		// The text is set first, so a hidden view keeps no stale text.
		int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
		setViewVisibility(view, visibility);
		setViewVisibility(dependent, visibility);
	}

	/** Makes the (TextView) header show a section's title. */
	public static void setSectionHeaderView(View header, String title, int color, int size) {
		// Any other view type, including null, fails instanceof and is left unchanged.
		if (header instanceof TextView) {
			setTextStyle((TextView) header, size, color, Typeface.BOLD);
			((TextView) header).setText(title);
			header.setBackgroundColor(QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		}
	}

	public static View createAndSetSectionHeaderView(LayoutInflater inflater, String title, int color, int size) {
		// With a null root, the header is created detached and keeps no parent layout params. The
		// caller attaches it, for example as a list header.
		View header = inflater.inflate(R.layout.list_generic_header, null);
		setSectionHeaderView(header, title, color, size);
		return header;
	}

	/** Shows the HTML in the web view. */
	public static void setTextToWebView(WebView view, String html, String baseUrl) {
		if (view != null) {
			// The base URL resolves relative links and images in the HTML. The history URL is left
			// null.
			view.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		}
	}

	/** Wraps HTML content in a page whose text has the given CSS colour. */
	public static String getHTMLStringContentForMobileWebView(String content, String color) {
		// Both strings are inserted as they are, so the content must already be HTML. For example,
		// a colour of #333333 gives style="color:#333333".
		return "<html><body style=\"color:" + color + "\">" + content + "</body></html>";
	}

	public static void setTextVisibility(View view, int visibility) {
		setViewVisibility(view, visibility);
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static boolean isEmailValid(String email) {
		// A null address returns false instead of reaching the matcher.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
