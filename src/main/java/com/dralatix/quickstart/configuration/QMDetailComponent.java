/*
 * Builds a detail component from its configuration JSON exactly as QMComponent reads it, adding no
 * fields.
 */
package com.dralatix.quickstart.configuration;

import org.json.JSONObject;

/**
 * A component that a screen launches by its key; every configured component is one.
 */
public class QMDetailComponent extends QMComponent {

	public QMDetailComponent(JSONObject json) {
		super(json);
	}
}
