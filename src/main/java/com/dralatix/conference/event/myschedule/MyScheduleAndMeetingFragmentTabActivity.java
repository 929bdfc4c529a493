/*
 * Hosts the tab fragment and calls its gotoMySchedule before setupActivity runs. The refresh,
 * styling, binding, left and center bar hooks do nothing here, and the right bar button opens the
 * QuickMeetingNew screen.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMFragmentActivity;

public class MyScheduleAndMeetingFragmentTabActivity extends QMFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_tab);

        // The layout must contain a fragment with id fragment_tab, because the result is used
        // without a null check.
        MyScheduleAndMeetingTabFragment tabFragment = ((MyScheduleAndMeetingTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tab));

        tabFragment.gotoMySchedule();

        setupActivity();
    }


    @Override
    public void refresh() {

    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

    }


    @Override
    public void onRightMiddleBarButtonClick(Context c, String title) {
        launchDetailsActivity(null, "QuickMeetingNew");
    }

    @Override
    public void onCenterMiddleBarButtonClick(Context c, String title) {

    }

    @Override
    public void onLeftMiddleBarButtonClick(Context c, String title) {

    }
}
