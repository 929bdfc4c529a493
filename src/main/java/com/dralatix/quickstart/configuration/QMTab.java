/*
 * Copies a tab's title, icon and argument from its JSON entry; a missing key becomes an empty
 * string.
 */
package com.dralatix.quickstart.configuration;

import org.json.JSONObject;

/**
 * One tab of a component, as the configuration gives it.
 */
public class QMTab {
	public String title;
	public String icon;
	public String argument;

	public QMTab(JSONObject json) {
		title = json.optString("title");
		icon = json.optString("icon");
		argument = json.optString("argument");
	}
}
