/*
 * Picks a screen text: a non-empty literal stored under the key wins, and an empty key or a null
 * or empty literal falls back to the resource string resId.
 */
package com.dralatix.quickstart.localization;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.quickstart.model.Literal;

/**
 * A text the conference data may override: the literal of the key when there is one, else the
 * app's string resource.
 */
public class LocalizedString {

	public static String getString(Context context, String literalKey, int resId) {
		String text = TextUtils.isEmpty(literalKey) ? "" : Literal.getLiteralStringByKey(literalKey);
		return TextUtils.isEmpty(text) ? context.getString(resId) : text;
	}
}
