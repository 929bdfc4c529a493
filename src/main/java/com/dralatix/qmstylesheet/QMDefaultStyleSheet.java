/*
 * Static getters that hand views the current values of Globals.STYLE. Each call reads the field
 * afresh, so values set by Globals.loadConfiguration show up in later calls, and calls made before
 * loading return the built-in defaults.
 */
package com.dralatix.qmstylesheet;

import com.dralatix.quickstart.configuration.Globals;

/**
 * The app's text sizes and colours, from the style of the configuration.
 */
public class QMDefaultStyleSheet {

	public static int getDefaultTextSize() {
		return Globals.STYLE.DEFAULT_TEXT_SIZE;
	}

	public static int getSecondaryColor() {
		return Globals.STYLE.SECONDARY_COLOR;
	}

	public static int getForgetPasswordMessageTextColor() {
		return Globals.STYLE.FORGET_PASSWORD_MESSAGE_TEXT_COLOR;
	}

	public static int getPrimaryColor() {
		return Globals.STYLE.PRIMARY_COLOR;
	}

	public static int getButtonTextColor() {
		return Globals.STYLE.BUTTON_TEXT_COLOR;
	}

	public static int getRowHeaderBackgroundColor() {
		return Globals.STYLE.ROW_HEADER_BACKGROUND_COLOR;
	}
}
