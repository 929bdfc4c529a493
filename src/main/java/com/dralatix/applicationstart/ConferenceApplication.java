/*
 * Application.onCreate runs before any activity, so Globals is loaded before StartActivity reads
 * its home components.
 */
package com.dralatix.applicationstart;

import android.app.Application;

import com.dralatix.quickstart.configuration.Globals;

/**
 * Sets the application context and loads the configuration once per process.
 */
public class ConferenceApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Globals.loadConfiguration(this);
	}
}
