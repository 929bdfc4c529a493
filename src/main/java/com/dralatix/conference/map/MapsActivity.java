package com.dralatix.conference.map;

import com.dralatix.qmactivity.QMActivity;

/**
 * The interactive maps screen; this app does not configure it.
 */
public class MapsActivity extends QMActivity {
}
