package com.dralatix.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: lets the real TabHost run, so tab widgets fill (BUILD-NOTES.md). */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
