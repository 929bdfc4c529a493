/*
 * Mirrors QMActivity for FragmentActivity: the component comes from the launch intent in onCreate,
 * and setupActivity wires the header bar after the subclass sets its layout. Unlike QMActivity it
 * reports analytics on every resume with no way to opt out. It also does not apply the component's
 * background and does not manage cursors.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * QMActivity's counterpart for screens made of fragments.
 */
public class QMFragmentActivity extends FragmentActivity implements QMHeaderBar.Owner {

	protected QMComponent qComponent;
	protected Button homeBarButton;
	protected Button leftMiddleBarButton;
	protected Button centerMiddleBarButton;
	protected Button rightMiddleBarButton;
	protected ProgressBar loadingProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qComponent = QMCommon.getLaunchedComponent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		QuickAnalytics.getInstance().reportEvent(getClass().getSimpleName(), getAnalyticsParams());
	}

	public String[] getAnalyticsParams() {
		return new String[0];
	}

	protected void setupActivity() {
		QMHeaderBar bar = new QMHeaderBar(this, this, qComponent, new Runnable() {
			@Override
			public void run() {
				launchSearchView();
			}
		});
		homeBarButton = bar.homeBarButton;
		leftMiddleBarButton = bar.leftMiddleBarButton;
		centerMiddleBarButton = bar.centerMiddleBarButton;
		rightMiddleBarButton = bar.rightMiddleBarButton;
		loadingProgressBar = bar.loadingProgressBar;
	}

	protected void bindContents() {
	}

	protected void styleViews() {
	}

	protected void launchSearchView() {
	}

	/** Loads the screen's content again. */
	public void refresh() {
	}

	public void setLoadingProgressBarVisible(final boolean visible) {
		// Posted to the UI thread so that a loader or other worker thread may call it; the bar is
		// null before setupActivity runs or when the layout has no header bar.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingProgressBar != null) {
					// INVISIBLE rather than GONE keeps the bar's space, so the header does not
					// shift as loading starts and stops.
					loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});
	}

	public void launchDetailsActivity(Bundle bundle, String key) {
		QMCommon.launchDetailsActivity(this, bundle, key);
	}

	public void launchDetailsActivityForResult(Activity activity, Bundle bundle, String key, int requestCode) {
		QMCommon.launchDetailsActivityForResult(activity, bundle, key, requestCode);
	}
}
