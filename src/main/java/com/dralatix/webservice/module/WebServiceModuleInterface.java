/*
 * The service calls getRequestParams before sending, then handleResponse with the same method type
 * once the reply is in. Throwing JSONException from handleResponse is how a module rejects a
 * reply.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request's parameters and the handling of its reply.
 */
public interface WebServiceModuleInterface {
	public WebServiceModule.RequestBundle getRequestParams(int methodType);

	public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle requestBundle) throws JSONException;

	public int getPriority();
}
