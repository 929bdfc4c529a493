package com.dralatix.qmactivity;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments.
 */
public class QMFragment extends Fragment {

	protected void styleViews() {
	}
}
