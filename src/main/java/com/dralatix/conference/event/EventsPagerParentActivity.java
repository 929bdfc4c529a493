/*
 * Shows the schedule as pages, one EventPagerFragment per event date, optionally limited to one
 * track. bindContents reads the dates once into mDates; the pager adapter builds each page from
 * its date and gives the page a title. Pages add themselves as observers under a key.
 * refreshViewPagerFragmentLists sends REFRESH_LIST to every observer, so all open pages reload at
 * once.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.model.Event;
import com.viewpagerindicator.swipey.SwipeyTabsView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The schedule by date: a page (EventPagerFragment) per event date, with the swipeable date strip.
 * Pages register a handler under their date; refreshViewPagerFragmentLists asks each to reload.
 */
public class EventsPagerParentActivity extends QMFragmentActivity {
	/** The message that asks a page to reload its list. */
	public static final int REFRESH_LIST = 23;

	protected SwipeyTabsView mIndicator;
	protected ViewPager mViewPager;
	/**
	 * The dates are kept in cursor order, so a page's position is its index here.
	 */
	private final ArrayList<String> mDates = new ArrayList<String>();
	/**
	 * Each key holds one handler; registering the same key again replaces the earlier one.
	 */
	private final HashMap<String, Handler> mFragmentObservers = new HashMap<String, Handler>();

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mViewPager = (ViewPager) findViewById(R.id.eventsViewPager);
	}

	@Override
	protected void bindContents() {
		// Intent.getStringExtra gives null when no track was passed, and that null goes on to the
		// queries.
		final String trackId = getIntent().getStringExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
		Cursor dates = Event.getAllDates(trackId);
		while (dates.moveToNext()) {
			mDates.add(dates.getString(dates.getColumnIndex(Event.EventDate)));
		}
		// The cursor is closed once the dates are copied, because only the list is used after
		// this.
		dates.close();
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls this only when no fragment exists yet for the
				// position.
				return EventPagerFragment.newInstance(qComponent.key, mDates.get(position), trackId);
			}

			@Override
			public int getCount() {
				return mDates.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// For example, a yyyy-MM-dd date becomes a weekday, month and day in the "EEE, MMM
				// d" form; text that doesn't parse is shown unchanged.
				return DateTimeExtensions.convertDateStringFormat(mDates.get(position), "yyyy-MM-dd", "EEE, MMM d");
			}
		});
		mIndicator.setViewPager(mViewPager);
	}

	public void addFragmentObserver(String key, Handler handler) {
		mFragmentObservers.put(key, handler);
	}

	public void removeFragmentObserver(String key) {
		mFragmentObservers.remove(key);
	}

	/** Asks every page to reload its list. */
	public void refreshViewPagerFragmentLists() {
		for (Handler handler : mFragmentObservers.values()) {
			// Only pages registered at this moment are told to reload.
			handler.sendEmptyMessage(REFRESH_LIST);
		}
	}
}
