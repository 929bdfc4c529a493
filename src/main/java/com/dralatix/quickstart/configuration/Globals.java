/*
 * Holds process-wide state in static fields: the application context, the settings, style and
 * service values, and the component lists. loadConfiguration must run once at startup before other
 * code reads them, because database access and preferences go through the stored context. Until it
 * runs, and for any value it fails to read, the built-in defaults stay. readRaw supplies raw
 * resource text both here and to the database schema loader.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.NestedEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application's context, its settings and its components, loaded once per process from
 * res/raw/app_config.json.
 */
public class Globals {
	private static final String TAG = Globals.class.getSimpleName();

	/**
	 * Set by loadConfiguration; null before it runs.
	 */
	public static Context context;

	/** Every configured component, in configuration order. */
	public static ArrayList<QMComponent> components = new ArrayList<QMComponent>();
	/** Every configured component by key. */
	public static HashMap<String, QMComponent> detailComponents = new HashMap<String, QMComponent>();
	/** The components of the home list, in configuration order. */
	public static ArrayList<QMComponent> homeComponents = new ArrayList<QMComponent>();

	public static class SETTINGS {
		public static int DB_UPDATE_THRESHOLD = 500;
		public static boolean NESTED_IS_NESTED_APP = false;
		public static MySchedule.MYSCHEDULE_TYPE MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.local;
		public static boolean MYSCHEDULE_READ_ONLY = false;
	}

	public static class APPLICATION {
		public static NestedEvent.LOGIN_TYPE LOGIN_TYPE = NestedEvent.LOGIN_TYPE.none;
	}

	public static class STYLE {
		public static int PRIMARY_COLOR = Color.BLACK;
		public static int SECONDARY_COLOR = Color.DKGRAY;
		public static int BUTTON_TEXT_COLOR = Color.WHITE;
		public static int ROW_HEADER_BACKGROUND_COLOR = Color.LTGRAY;
		public static int FORGET_PASSWORD_MESSAGE_TEXT_COLOR = Color.DKGRAY;
		public static int DEFAULT_TEXT_SIZE = 16;
		/** The secondary colour as CSS text, for HTML content. */
		public static String SECONDARY_RGB_COLOR = "#444444";
	}

	public static class CUSTOM {
		public static String WEB_SERVICE_URL = "";
		public static String DB_DOWNLOAD_URL = "";
		/** The folder that holds the database files. */
		public static String DB_LOCATION = "";
	}

	/**
	 * Reads the configuration into the fields above and the component lists.
	 */
	public static void loadConfiguration(Context appContext) {
		context = appContext;
		// Taken from the conference file's path, so it is the same folder that Database opens
		// files in.
		CUSTOM.DB_LOCATION = appContext.getDatabasePath("ConferenceDB.db").getParent();
		try {
			JSONObject config = new JSONObject(readRaw(appContext, R.raw.app_config));
			// The settings and style objects are required. If either is missing, a JSONException
			// ends loading at that point, leaving later fields at their earlier values and the
			// component lists untouched.
			JSONObject settings = config.getJSONObject("settings");
			// optInt keeps the current value when the key is missing or not a number.
			SETTINGS.DB_UPDATE_THRESHOLD = settings.optInt("dbUpdateThreshold", SETTINGS.DB_UPDATE_THRESHOLD);
			SETTINGS.NESTED_IS_NESTED_APP = settings.optBoolean("nestedApp");
			SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.parseType(settings.optString("myScheduleType"));
			// valueOf is case-sensitive and throws IllegalArgumentException for a name that is not
			// a LOGIN_TYPE constant. That is not a JSONException, so it escapes this method.
			APPLICATION.LOGIN_TYPE = NestedEvent.LOGIN_TYPE.valueOf(settings.optString("loginType", "none"));
			// A missing URL becomes empty text.
			CUSTOM.WEB_SERVICE_URL = settings.optString("webServiceUrl");
			CUSTOM.DB_DOWNLOAD_URL = settings.optString("dbDownloadUrl");

			JSONObject style = config.getJSONObject("style");
			// Color.parseColor takes #RRGGBB, #AARRGGBB or a few colour names, and throws
			// IllegalArgumentException for anything else. That exception also escapes this method.
			STYLE.PRIMARY_COLOR = Color.parseColor(style.getString("primaryColor"));
			STYLE.SECONDARY_COLOR = Color.parseColor(style.getString("secondaryColor"));
			STYLE.SECONDARY_RGB_COLOR = style.getString("secondaryColor");
			STYLE.BUTTON_TEXT_COLOR = Color.parseColor(style.getString("buttonTextColor"));
			STYLE.ROW_HEADER_BACKGROUND_COLOR = Color.parseColor(style.getString("rowHeaderBackgroundColor"));
			STYLE.FORGET_PASSWORD_MESSAGE_TEXT_COLOR = Color.parseColor(style.getString("forgetPasswordMessageTextColor"));
			// getInt also accepts a numeric string such as "16".
			STYLE.DEFAULT_TEXT_SIZE = style.getInt("defaultTextSize");

			// The lists are cleared before refilling so that a second load does not duplicate
			// entries. A failure partway through leaves the components read so far.
			components.clear();
			detailComponents.clear();
			homeComponents.clear();
			JSONArray list = config.optJSONArray("components");
			// A missing components array leaves all three lists empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				QMDetailComponent component = new QMDetailComponent(list.getJSONObject(i));
				components.add(component);
				// A later component with the same key replaces the earlier one in the map, but
				// both stay in components.
				detailComponents.put(component.key, component);
				if (component.isHome) {
					homeComponents.add(component);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "Unreadable configuration", e);
		}
	}

	/** Whether a component of this activity class is configured. */
	public static boolean componentsContain(Class<?> activityClass) {
		return !getComponentsWithClass(activityClass).isEmpty();
	}

	/** The configured components of this activity class. */
	public static ArrayList<QMComponent> getComponentsWithClass(Class<?> activityClass) {
		ArrayList<QMComponent> found = new ArrayList<QMComponent>();
		for (QMComponent component : components) {
			// Compares fully qualified names, so a configured className must include its package.
			if (component.className.equals(activityClass.getName())) {
				found.add(component);
			}
		}
		return found;
	}

	public static boolean isOnline(Context appContext) {
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// False when there is no active network, or when the active one is not yet connected.
		return network != null && network.isConnected();
	}

	public static String readRaw(Context appContext, int resId) {
		try {
			InputStream in = appContext.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			// Decoded as UTF-8, whatever the platform default is.
			return out.toString("UTF-8");
		} catch (IOException e) {
			// A read failure becomes unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
