/*
 * Base for fragments that sit inside a screen whose own header bar is already wired; setupFragment
 * hides any copy of that bar inside the fragment's layout, and styleViews is left for subclasses
 * to fill in.
 */
package com.dralatix.qmactivity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dralatix.aan.annualmeeting2015.R;

/**
 * The base of the app's fragments.
 */
public class QMFragment extends Fragment {

	protected void styleViews() {
	}

	/**
	 * Sets up the fragment's view. A fragment shows under its activity's header bar, so a header
	 * bar in the fragment's own layout is hidden.
	 */
	protected void setupFragment(View view) {
		View headerBar = view.findViewById(R.id.headerBarLayout);
		if (headerBar != null) {
			headerBar.setVisibility(View.GONE);
		}
	}
}
