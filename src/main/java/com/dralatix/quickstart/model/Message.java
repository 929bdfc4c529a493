/*
 * Checks whether the MessageCompose component is configured, by asking QMActivity for its detail
 * component key.
 */
package com.dralatix.quickstart.model;

import com.dralatix.qmactivity.QMActivity;

/**
 * Messages between attendees; the screen that writes one is a component of its own, which this
 * app does not configure.
 */
public class Message {
	public static final String COMPONENT_KEY = "MessageCompose";

	/** Whether messaging is configured, so that attendee rows offer to send a message. */
	public static boolean isComponentEnabled() {
		return QMActivity.hasDetailsComponent(COMPONENT_KEY);
	}
}
