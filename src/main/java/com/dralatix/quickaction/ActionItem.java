/*
 * Holds an entry's title and click listener. QuickAction.addActionItem reads both through the
 * package-private getters once, when it builds the entry's view, so setter calls made after adding
 * do not change that entry.
 */
package com.dralatix.quickaction;

import android.view.View;

/**
 * One titled entry of a QuickAction popup, with the listener its tap calls.
 */
public class ActionItem {

	private String mTitle;
	private View.OnClickListener mOnClickListener;

	public ActionItem() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	String getTitle() {
		return mTitle;
	}

	View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}
}
