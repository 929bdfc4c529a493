package com.dralatix.conference.sponsor;

import com.dralatix.qmactivity.QMActivity;

/**
 * The sponsors list screen; this app does not configure it.
 */
public class SponsorsActivity extends QMActivity {
}
