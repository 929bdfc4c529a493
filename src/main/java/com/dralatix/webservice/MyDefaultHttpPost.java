/*
 * The header is built fresh on each call from the current token, so a login or logout applies to
 * the very next request. An empty token gives an empty value.
 */
package com.dralatix.webservice;

import com.dralatix.quickstart.model.User;

/**
 * The Authorization header the app's requests carry: the logged-in user's token, or nothing.
 */
public class MyDefaultHttpPost {

	public static String getAuthenticationHeader() {
		String token = User.getUserAuthenticationToken();
		return token.length() == 0 ? "" : "Bearer " + token;
	}
}
