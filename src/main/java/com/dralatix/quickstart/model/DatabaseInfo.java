/*
 * Resolves the conference database context name; the one method returns its argument unchanged,
 * null included.
 */
package com.dralatix.quickstart.model;

/**
 * The conference database context the app works on. This app holds one conference, so no context
 * is selected and callers get the name they give as their default.
 */
public class DatabaseInfo {

	public static String getCurrentContextName(String defaultName) {
		return defaultName;
	}
}
