/*
 * Gives every plain screen the component named in its launch intent in onCreate, header bar wiring
 * and the component's background in setupActivity, an analytics report on each resume, and cursors
 * closed in onDestroy. Subclasses set their layout before calling setupActivity, since the header
 * bar and the content view are looked up in it. They then fill in bindContents, styleViews and
 * launchSearchView, which do nothing here.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import java.util.ArrayList;

/**
 * The base of the app's screens: the component it was launched for, the header bar, the set-up
 * steps its subclasses fill in, launching other components and reporting analytics.
 */
public class QMActivity extends Activity implements QMHeaderBar.Owner {

	protected QMComponent qComponent;
	protected Button homeBarButton;
	protected Button leftMiddleBarButton;
	protected Button centerMiddleBarButton;
	protected Button rightMiddleBarButton;
	protected ProgressBar loadingProgressBar;
	private final ArrayList<Cursor> mManagedCursors = new ArrayList<Cursor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any subclass set-up so that setupActivity can configure the header bar for
		// this component; it stays null when the intent names no configured component.
		qComponent = QMCommon.getLaunchedComponent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldReportAnalytics()) {
			// The event is the subclass's simple class name, so each screen reports under its own
			// name; a subclass returns false from shouldReportAnalytics to skip it.
			reportAnalytics(getClass().getSimpleName(), getAnalyticsParams());
		}
	}

	/** Whether resuming the screen reports it to analytics. */
	public boolean shouldReportAnalytics() {
		return true;
	}

	public String[] getAnalyticsParams() {
		return new String[0];
	}

	/** Shows the component's background drawable behind the screen's content. */
	protected void setBackground() {
		// getDetailsIntent stores the drawable's resource id under this key; an intent without it
		// yields 0, which leaves the background as it is.
		setBackground(getIntent().getIntExtra(QMCommon.COMPONENT_BACKGROUND, 0));
	}

	protected void setBackgroundColor(int color) {
		findViewById(android.R.id.content).setBackgroundColor(color);
	}

	/** Shows the drawable behind the screen's content; 0 keeps the background. */
	protected void setBackground(int resId) {
		if (resId != 0) {
			findViewById(android.R.id.content).setBackgroundResource(resId);
		}
	}

	/** Finds the header bar of the layout that the subclass set. */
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
		setBackground();
	}

	protected void bindContents() {
	}

	protected void styleViews() {
	}

	protected void launchSearchView() {
	}

	/** Whether a component of this key is configured, so that launching it opens a screen. */
	public static boolean hasDetailsComponent(String key) {
		return Globals.detailComponents.containsKey(key);
	}

	public void launchDetailsActivity(Bundle bundle, String key) {
		QMCommon.launchDetailsActivity(this, bundle, key);
	}

	/**
	 * The result goes back to the given activity, which need not be this one.
	 */
	public void launchDetailsActivityForResult(Activity activity, Bundle bundle, String key, int requestCode) {
		QMCommon.launchDetailsActivityForResult(activity, bundle, key, requestCode);
	}

	protected void reportAnalytics(String event, String... parameters) {
		QuickAnalytics.getInstance().reportEvent(event, parameters);
	}

	protected void stopAnalytics() {
		QuickAnalytics.getInstance().stopSession();
	}

	/** Closes the cursor when the screen is destroyed. */
	protected void manageCursor(Cursor cursor, String tag) {
		mManagedCursors.add(cursor);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy; every cursor handed to manageCursor stays referenced in the
		// list until here.
		for (Cursor cursor : mManagedCursors) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		super.onDestroy();
	}
}
