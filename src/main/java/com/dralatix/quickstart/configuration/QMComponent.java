/*
 * Reads one component entry of the configuration JSON into public fields. Each named argument is
 * copied as a string, and one QMTab is built per element of the tabs array. getArgument then looks
 * names up in that map and falls back to a default when a name is absent.
 */
package com.dralatix.quickstart.configuration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A screen of the app as the configuration describes it: the activity class that shows it, its
 * title, icon and background, its argument, its named arguments and its tabs.
 */
public class QMComponent {
	public String key;
	public String className;
	public String title;
	public String background;
	public String argument;
	public boolean isHome;
	/** Titles of the header bar's middle buttons; "" hides a button. */
	public String leftButton;
	public String centerButton;
	public String rightButton;
	/** Whether the header bar shows its search button. */
	public boolean searchButton;
	public HashMap<String, String> arguments = new HashMap<String, String>();
	public ArrayList<QMTab> tabs = new ArrayList<QMTab>();

	/**
	 * Missing string keys become "" and missing booleans false, as optString and optBoolean give.
	 * A missing arguments object or tabs array leaves the collections empty.
	 */
	public QMComponent(JSONObject json) {
		key = json.optString("key");
		className = json.optString("class");
		title = json.optString("title");
		background = json.optString("background");
		argument = json.optString("argument");
		isHome = json.optBoolean("home");
		leftButton = json.optString("leftButton");
		centerButton = json.optString("centerButton");
		rightButton = json.optString("rightButton");
		searchButton = json.optBoolean("searchButton");
		JSONObject args = json.optJSONObject("arguments");
		if (args != null) {
			Iterator<String> names = args.keys();
			while (names.hasNext()) {
				String name = names.next();
				// optString turns a non-string value, such as the number 5, into its text "5".
				arguments.put(name, args.optString(name));
			}
		}
		JSONArray tabList = json.optJSONArray("tabs");
		if (tabList != null) {
			for (int i = 0; i < tabList.length(); i++) {
				tabs.add(new QMTab(tabList.optJSONObject(i)));
			}
		}
	}

	public String getArgument(String name) {
		return getArgument(name, "");
	}

	/**
	 * The default is used only when the name was not configured at all; a configured empty value
	 * is returned as "".
	 */
	public String getArgument(String name, String defaultValue) {
		String value = arguments.get(name);
		return value == null ? defaultValue : value;
	}
}
