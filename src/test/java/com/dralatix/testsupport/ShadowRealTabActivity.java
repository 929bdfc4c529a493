package com.dralatix.testsupport;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host configuration: lets the real TabActivity run its tab host. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
