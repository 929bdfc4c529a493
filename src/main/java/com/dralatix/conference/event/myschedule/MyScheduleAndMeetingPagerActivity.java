package com.dralatix.conference.event.myschedule;

import com.dralatix.qmactivity.QMFragmentActivity;

/**
 * The paged My Schedule and meetings screen; this app does not configure it.
 */
public class MyScheduleAndMeetingPagerActivity extends QMFragmentActivity {
}
