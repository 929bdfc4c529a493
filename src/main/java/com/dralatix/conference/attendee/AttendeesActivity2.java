package com.dralatix.conference.attendee;

import com.dralatix.qmactivity.QMActivity;

/**
 * The attendees list screen; this app does not configure it.
 */
public class AttendeesActivity2 extends QMActivity {
}
