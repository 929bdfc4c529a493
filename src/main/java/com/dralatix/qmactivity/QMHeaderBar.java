/*
 * Each base screen builds one of these in setupActivity, which finds the bar's views in the
 * activity's current layout and attaches listeners. Home and back act on the activity directly,
 * search runs the screen's Runnable, and the three middle buttons call the Owner with the title
 * they show. The layout must therefore be set before the bar is built.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * The header bar of the QM base screens: home, back, three middle buttons, search and the loading
 * progress bar. A middle button shows, with its title, when the screen's component names one; the
 * search button when the component asks for it.
 */
public class QMHeaderBar {

	/** The screen that owns the bar and handles its middle buttons; by default a click does nothing. */
	public interface Owner {
		public default void onLeftMiddleBarButtonClick(Context c, String title) {
		}

		public default void onCenterMiddleBarButtonClick(Context c, String title) {
		}

		public default void onRightMiddleBarButtonClick(Context c, String title) {
		}
	}

	public final Button homeBarButton;
	public final Button leftMiddleBarButton;
	public final Button centerMiddleBarButton;
	public final Button rightMiddleBarButton;
	public final ProgressBar loadingProgressBar;

	/** Finds the bar in the activity's layout; a layout without it leaves these fields null. */
	public QMHeaderBar(final Activity activity, final Owner owner, QMComponent component, final Runnable search) {
		homeBarButton = (Button) activity.findViewById(R.id.homeBarButton);
		leftMiddleBarButton = (Button) activity.findViewById(R.id.leftMiddleBarButton);
		centerMiddleBarButton = (Button) activity.findViewById(R.id.centerMiddleBarButton);
		rightMiddleBarButton = (Button) activity.findViewById(R.id.rightMiddleBarButton);
		loadingProgressBar = (ProgressBar) activity.findViewById(R.id.loadingProgressBar);
		// A missing home button is taken as no header bar: the views already found stay in the
		// fields but get no listeners or titles.
		if (homeBarButton == null) {
			return;
		}
		homeBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false keeps the current screen open, though the flags in goToHomeScreen finish
				// it anyway when the start screen is below it in the same task.
				QMCommon.goToHomeScreen(activity, false);
			}
		});
		activity.findViewById(R.id.leftBarButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressed and released as the device's back key, so that a screen handles both alike.
				KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				activity.dispatchKeyEvent(down);
				// The release follows a matching press because Activity starts tracking the back
				// key on the press and acts on it only at the release.
				activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
			}
		});
		View searchBarButton = activity.findViewById(R.id.searchBarButton);
		searchBarButton.setVisibility(component != null && component.searchButton ? View.VISIBLE : View.GONE);
		searchBarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.run();
			}
		});
		// A null component gives empty titles, which hide all three middle buttons; the titles are
		// captured so a click reports the same text the button shows.
		final String left = component == null ? "" : component.leftButton;
		final String center = component == null ? "" : component.centerButton;
		final String right = component == null ? "" : component.rightButton;
		setUp(leftMiddleBarButton, left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.onLeftMiddleBarButtonClick(activity, left);
			}
		});
		setUp(centerMiddleBarButton, center, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.onCenterMiddleBarButtonClick(activity, center);
			}
		});
		setUp(rightMiddleBarButton, right, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.onRightMiddleBarButtonClick(activity, right);
			}
		});
	}

	private static void setUp(Button button, String title, View.OnClickListener listener) {
		button.setText(title);
		// An empty title hides the button with GONE, taking it out of the layout rather than
		// leaving a blank space.
		button.setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
		button.setOnClickListener(listener);
	}
}
