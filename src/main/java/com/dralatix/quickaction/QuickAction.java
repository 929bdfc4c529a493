/*
 * Builds a drop-down popup of text entries and shows it under an anchor view. The constructor
 * wraps a vertical LinearLayout in a PopupWindow. addActionItem appends one styled TextView per
 * ActionItem, and show() opens the window below the anchor. The list's own background colour also
 * forms the divider lines between entries, because each entry after the first is laid out one
 * pixel lower.
 */
package com.dralatix.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup anchored below a view, listing its action items one under another. A tap on an item
 * calls that item's listener with the item's view; the listener closes the popup with dismiss().
 * A tap outside the popup closes it too.
 */
public class QuickAction {

	private static final int ITEM_TEXT_COLOR = Color.WHITE;
	private static final int ITEM_BACKGROUND_COLOR = Color.rgb(0x33, 0x33, 0x33);
	private static final int ITEM_PRESSED_BACKGROUND_COLOR = Color.rgb(0x1A, 0x5C, 0xB0);
	private static final int DIVIDER_COLOR = Color.rgb(0x88, 0x88, 0x88);

	private final View mAnchor;
	private final Context mContext;
	private final LinearLayout mItemList;
	private final PopupWindow mPopupWindow;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		mContext = anchor.getContext();
		mItemList = new LinearLayout(mContext);
		mItemList.setOrientation(LinearLayout.VERTICAL);
		mItemList.setBackgroundColor(DIVIDER_COLOR);
		// The true flag makes the window focusable, so it gets key events such as back while it is
		// open.
		mPopupWindow = new PopupWindow(mItemList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets the popup close on a touch outside it and on back.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(DIVIDER_COLOR));
		mPopupWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(ITEM_TEXT_COLOR);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int padding = dp(12);
		// Right padding is twice the other sides, for example 24dp against 12dp, which leaves room
		// after the title.
		item.setPadding(padding, padding, padding * 2, padding);
		StateListDrawable background = new StateListDrawable();
		// The pressed state goes in first because a StateListDrawable uses the first state set
		// that matches. The empty set always matches, so if it were added first it would hide the
		// pressed colour.
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(ITEM_PRESSED_BACKGROUND_COLOR));
		background.addState(new int[] {}, new ColorDrawable(ITEM_BACKGROUND_COLOR));
		item.setBackground(background);
		item.setClickable(true);
		item.setOnClickListener(action.getOnClickListener());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mItemList.getChildCount() > 0) {
			// The list's own colour shows through this gap as a divider line.
			params.topMargin = 1;
		}
		mItemList.addView(item, params);
	}

	public void show() {
		mPopupWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	/**
	 * Converts density-independent pixels to whole pixels for this screen. For example, 12dp at
	 * density 2.0 gives 24px, and Math.round picks the nearest pixel.
	 */
	private int dp(int value) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics()));
	}
}
