package com.dralatix.conference.event;

import com.dralatix.qmactivity.QMActivity;

/**
 * The schedule screen with a tab per date; this app does not configure it.
 */
public class EventsTabActivity extends QMActivity {
}
