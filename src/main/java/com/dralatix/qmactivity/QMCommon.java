/*
 * Turns a component key into an intent from the configured components in Globals and starts it.
 * The started screen reads the same keys back through getLaunchedComponent and setBackground.
 * goToHomeScreen brings the start screen forward, and setListAdapter fills a layout's empty view
 * before attaching the adapter.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;

import com.dralatix.applicationstart.StartActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * What every screen shares: launching a configured component, going home, and a list's adapter
 * with its empty view.
 */
public class QMCommon {
	private static final String TAG = QMCommon.class.getSimpleName();
	/**
	 * These keys are shared with the screens that read the intent, so changing one breaks both
	 * ends.
	 */
	public static final String COMPONENT_INDEX = "com.dralatix.applicationstart.componentIndex";
	public static final String COMPONENT_ARGUMENT = "componentArgument";
	public static final String COMPONENT_BACKGROUND = "componentBackground";

	/**
	 * The intent that opens the component of this key with the bundle's extras, the component's
	 * key, argument, background and named arguments; null (logged) when no such component is
	 * configured.
	 */
	public static Intent getDetailsIntent(Context context, Bundle bundle, String key) {
		QMComponent component = Globals.detailComponents.get(key);
		if (component == null) {
			Log.w(TAG, "No component configured for " + key);
			return null;
		}
		Intent intent = new Intent();
		intent.setClassName(context, component.className);
		// Extras are added in order, so a later one with the same name wins: the component's named
		// arguments override the caller's bundle and even the component keys written here.
		intent.putExtras(bundle == null ? new Bundle() : bundle);
		intent.putExtra(COMPONENT_INDEX, key);
		intent.putExtra(COMPONENT_ARGUMENT, component.argument);
		// getIdentifier looks the drawable up by name in this app's package and returns 0 when
		// there is none, which setBackground then ignores.
		intent.putExtra(COMPONENT_BACKGROUND, context.getResources().getIdentifier(component.background, "drawable", context.getPackageName()));
		for (String name : component.arguments.keySet()) {
			intent.putExtra(name, component.arguments.get(name));
		}
		return intent;
	}

	/**
	 * The component a screen was launched for: by its key, or, for a tab activity, by the
	 * position of its tab host's component.
	 */
	public static QMComponent getLaunchedComponent(Intent intent) {
		String key = intent.getStringExtra(COMPONENT_INDEX);
		if (key != null) {
			return Globals.detailComponents.get(key);
		}
		// The tab host's children carry their position in Globals.components under this key; a
		// missing extra gives -1, and any out-of-range position yields null instead of an
		// exception.
		int index = intent.getIntExtra("component_index", -1);
		return index < 0 || index >= Globals.components.size() ? null : Globals.components.get(index);
	}

	public static void launchDetailsActivity(Context context, Bundle bundle, String key) {
		Intent intent = getDetailsIntent(context, bundle, key);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static void launchDetailsActivityForResult(Activity activity, Bundle bundle, String key, int requestCode) {
		Intent intent = getDetailsIntent(activity, bundle, key);
		if (intent != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/** Returns to the home screen, closing the screens above it. */
	public static void goToHomeScreen(Activity activity, boolean finish) {
		Intent intent = new Intent(activity, StartActivity.class);
		// With both flags, an existing start screen receives the intent in onNewIntent instead of
		// being recreated, and the screens above it in the task are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	/**
	 * Sets the list's adapter; the empty view of the layout (R.id.listEmptyView) shows the picture,
	 * title and subtext when the adapter has no rows.
	 */
	public static void setListAdapter(View layout, ListView listView, ListAdapter adapter, int emptyImage, String emptyTitle, String emptySubtext) {
		// A layout without the empty view still gets its adapter; an empty list then shows no
		// picture or message.
		View emptyView = layout.findViewById(R.id.listEmptyView);
		if (emptyView != null) {
			((ImageView) emptyView.findViewById(R.id.listEmptyImage)).setImageResource(emptyImage);
			((TextView) emptyView.findViewById(R.id.listEmptyTitle)).setText(emptyTitle);
			((TextView) emptyView.findViewById(R.id.listEmptySubtext)).setText(emptySubtext);
			listView.setEmptyView(emptyView);
		}
		listView.setAdapter(adapter);
	}
}
