/*
 * Declares only the LOGIN_TYPE enumeration, whose constants have lower-case names.
 */
package com.dralatix.quickstart.model;

/**
 * An event of a nested app. LOGIN_TYPE says when the app asks for login: never, once for the
 * whole app, per event, or per component.
 */
public class NestedEvent {
	public static enum LOGIN_TYPE {
		none, global, event, component
	}
}
