/*
 * Mirrors QMActivity for TabActivity: onCreate finds the component from the launch intent, and
 * setupActivity wires the header bar once the layout is set. Subclasses add their tabs in setTabs,
 * using buildIndicator for each tab's label. No analytics are sent on resume here; a subclass
 * calls reportEventAnalytics when it wants the screen reported. No background is applied.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * QMActivity's counterpart for screens of tabs, each tab an activity that setTabs adds.
 */
public class QMTabActivity extends TabActivity implements QMHeaderBar.Owner {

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

	/** Adds the screen's tabs. */
	protected void setTabs() {
	}

	/** The position of this screen's component among the configured ones, for its tabs. */
	protected int getComponentIndex() {
		// indexOf compares with equals and returns -1 when the component is null or not in
		// Globals.components, for example when the screen was opened by a key whose component is
		// only in Globals.detailComponents; getLaunchedComponent resolves a "component_index"
		// extra against the same list.
		return Globals.components.indexOf(qComponent);
	}

	/** A tab's indicator: its title over its icon (0 for none). */
	protected View buildIndicator(String title, int drawable) {
		TextView indicator = new TextView(this);
		indicator.setText(title);
		indicator.setGravity(Gravity.CENTER);
		// Padding is in pixels; the icon, when given, sits above the title, and 0 leaves the tab
		// without one.
		indicator.setPadding(8, 12, 8, 12);
		indicator.setTextColor(getResources().getColor(R.color.header_button_text));
		indicator.setBackgroundResource(R.drawable.tab_button);
		indicator.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		return indicator;
	}

	protected String[] getAnalyticsParams() {
		return new String[0];
	}

	protected void reportAnalytics(String event, String... parameters) {
		QuickAnalytics.getInstance().reportEvent(event, parameters);
	}

	/** Reports the screen, with its analytics parameters. */
	protected void reportEventAnalytics() {
		// Reports under the subclass's simple class name, as QMActivity does on resume.
		reportAnalytics(getClass().getSimpleName(), getAnalyticsParams());
	}

	public void launchDetailsActivity(Bundle bundle, String key) {
		QMCommon.launchDetailsActivity(this, bundle, key);
	}

	public void launchDetailsActivityForResult(Activity activity, Bundle bundle, String key, int requestCode) {
		QMCommon.launchDetailsActivityForResult(activity, bundle, key, requestCode);
	}
}
