/*
 * Stand-in for the swipey tabs view of the viewpagerindicator library, with only the members this
 * app calls.
 */
package com.viewpagerindicator.swipey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tab titles over a ViewPager: one TextView per page, titled by the pager adapter's
 * getPageTitle. The current page's title is highlighted and scrolled into view as the pager
 * moves, and a tap on a title turns the pager to that page.
 */
public class SwipeyTabsView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int TAB_TEXT_COLOR = Color.rgb(0x44, 0x44, 0x44);
	private static final int SELECTED_TAB_TEXT_COLOR = Color.WHITE;
	private static final int SELECTED_TAB_BACKGROUND_COLOR = Color.rgb(0x1A, 0x3C, 0x6E);

	private final LinearLayout mTabs;
	private ViewPager mViewPager;
	private int mSelected = -1;

	public SwipeyTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Shows a tab for each page of the pager's adapter and follows the pager from now on. It
	 * becomes the pager's page change listener. Call it again when the adapter's pages change.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		mTabs.removeAllViews();
		mSelected = -1;
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			mTabs.addView(newTab(adapter.getPageTitle(i), i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		selectTab(viewPager.getCurrentItem());
	}

	private TextView newTab(CharSequence title, final int position) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		tab.setPadding(padding, padding / 2, padding, padding / 2);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(position);
				// Also here, for a tap on the page already shown, which the pager does not report.
				selectTab(position);
			}
		});
		return tab;
	}

	private void selectTab(int position) {
		mSelected = position;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_TAB_TEXT_COLOR : TAB_TEXT_COLOR);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setBackgroundColor(selected ? SELECTED_TAB_BACKGROUND_COLOR : Color.TRANSPARENT);
		}
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mTabs.getChildAt(mSelected);
				if (tab != null) {
					// Centres the selected tab as far as the strip's ends allow.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
