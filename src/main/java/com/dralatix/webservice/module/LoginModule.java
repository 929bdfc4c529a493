/*
 * The static methods wrap the raw arguments in a module and pass it to a WebService with a method
 * type. The service then calls getRequestParams to map that type to a method name, and
 * handleResponse with the reply. Only a successful login reply is read here, into a single
 * Attendee. Error replies and forgotten-password replies go to WebServiceModule's handling.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.Attendee;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Logs an attendee in, or asks the server to send a forgotten password.
 */
public class LoginModule extends WebServiceModule {

	private static final String TAG = LoginModule.class.getSimpleName();

	/**
	 * Kept in call order and sent as positional parameters: username then password, or the email
	 * alone.
	 */
	private Object[] mArguments;

	/**
	 * Private, so the static factories are the only way to create a module.
	 */
	private LoginModule(Object... arguments) {
		mArguments = arguments;
	}

	public static void login(WebService ws, String username, String password, boolean cacheable) {
		ws.requestAsynchronously(METHOD_TYPES.LOGIN, new LoginModule(username, password), cacheable);
	}

	public static void forgetPassword(WebService ws, String email) {
		// A password reminder is never requested as cacheable.
		ws.requestAsynchronously(METHOD_TYPES.FORGET_PASSWORD, new LoginModule(email), false);
	}

	@Override
	public RequestBundle getRequestParams(int type) {
		switch (type) {
			case METHOD_TYPES.LOGIN:
				return new RequestBundle(METHOD_NAMES.LOGIN, type, "", mArguments);
			case METHOD_TYPES.FORGET_PASSWORD:
				return new RequestBundle(METHOD_NAMES.FORGET_PASSWORD, type, "", mArguments);
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				return null;
		}
	}

	/**
	 * A login reply becomes a list holding the one attendee it names.
	 */
	@Override
	public void handleResponse(int type, JSONObject response, WebServiceCallback callback, Bundle requestBundle) throws JSONException {
		if (type == METHOD_TYPES.LOGIN && !response.has(IS_ERROR)) {
			ArrayList<Attendee> attendees = new ArrayList<Attendee>();
			// The reply must contain an "Attendee" object. Otherwise the JSONException propagates
			// to the service, which reports it through webServiceFail.
			attendees.add(new Attendee(response.getJSONObject("Attendee")));
			callback.webServiceCallback(attendees, requestBundle);
		} else {
			super.handleResponse(type, response, callback, requestBundle);
		}
	}
}
