/*
 * requestAsynchronously builds the module's RequestBundle on the caller's thread, then starts a
 * new thread that calls post. post numbers the call, sends it with the user's Authorization header
 * and returns the reply's result object. Both success and failure are posted to the main looper,
 * so handleResponse and the callback always run there, and a JSON error raised while handling is
 * also turned into webServiceFail. The same Bundle, with isCaching false, reaches whichever
 * callback fires.
 */
package com.dralatix.webservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.module.WebServiceModule;
import com.dralatix.webservice.module.WebServiceModuleInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a module's request as JSON-RPC to the web service URL on a worker thread and hands the
 * reply's result to the module on the main thread. Nothing is queued for later: every failure is
 * reported at once through webServiceFail.
 */
public class JSONRPCWebService implements WebService {
	private static final String TAG = JSONRPCWebService.class.getSimpleName();
	/**
	 * The counter is shared by all instances and bumped from many worker threads at once, hence
	 * atomic. Ids start at 1 and are unique within one process run.
	 */
	private static final AtomicInteger sRequestId = new AtomicInteger();

	private final WebServiceCallback mCallback;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public JSONRPCWebService(WebServiceCallback callback) {
		mCallback = callback;
	}

	@Override
	public void requestAsynchronously(final int methodType, final WebServiceModuleInterface module, boolean cacheable) {
		final Bundle bundle = new Bundle();
		bundle.putBoolean("isCaching", false);
		final WebServiceModule.RequestBundle request = module.getRequestParams(methodType);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject result = post(request);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								module.handleResponse(methodType, result, mCallback, bundle);
							} catch (Exception e) {
								Log.e(TAG, "Unreadable reply to " + request.getMethod(), e);
								// String.valueOf turns a null exception message into "null" rather
								// than throwing inside the failure path.
								mCallback.webServiceFail(String.valueOf(e.getMessage()), bundle);
							}
						}
					});
				} catch (final Exception e) {
					Log.e(TAG, "Request failed", e);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallback.webServiceFail(String.valueOf(e.getMessage()), bundle);
						}
					});
				}
			}
		}).start();
	}

	private JSONObject post(WebServiceModule.RequestBundle request) throws Exception {
		JSONArray params = new JSONArray();
		// Parameters are sent in the module's order. For example, a login sends
		// {"id":3,"method":…,"params":["user","pass"]}.
		for (Object param : request.getParams()) {
			params.put(param);
		}
		JSONObject body = new JSONObject();
		body.put("id", sRequestId.incrementAndGet());
		body.put("method", request.getMethod());
		body.put("params", params);

		HttpURLConnection conn = (HttpURLConnection) new URL(Globals.CUSTOM.WEB_SERVICE_URL).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// When no user is logged in, the header value is "".
		conn.setRequestProperty("Authorization", MyDefaultHttpPost.getAuthenticationHeader());
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// This call sends the written body and blocks until the status line arrives.
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IllegalStateException("HTTP " + status);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// read returns 0 only for an empty buffer, so with 8192 bytes this loop ends exactly at
		// end of stream, the same as testing for -1.
		while ((read = in.read(buffer)) > 0) {
			reply.write(buffer, 0, read);
		}
		in.close();
		conn.disconnect();
		// The reply must be an object with a "result" object. One that carries only an error makes
		// getJSONObject throw, and the exception reaches webServiceFail.
		return new JSONObject(reply.toString("UTF-8")).getJSONObject("result");
	}
}
