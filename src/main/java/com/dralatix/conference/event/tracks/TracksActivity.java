package com.dralatix.conference.event.tracks;

import com.dralatix.qmactivity.QMActivity;

/**
 * The schedule by track screen; this app does not configure it.
 */
public class TracksActivity extends QMActivity {
}
