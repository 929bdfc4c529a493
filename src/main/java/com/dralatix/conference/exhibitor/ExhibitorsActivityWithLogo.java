package com.dralatix.conference.exhibitor;

import com.dralatix.qmactivity.QMActivity;

/**
 * The exhibitors list screen with logos; this app does not configure it.
 */
public class ExhibitorsActivityWithLogo extends QMActivity {
}
