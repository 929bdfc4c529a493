/*
 * Tests of the decision DatabaseUpdateCheckModule takes from the server's update-check reply, with
 * no network involved. check() passes a WebService whose requestAsynchronously only captures the
 * module, then feeds the reply straight to handleResponse. It turns the resulting Bundle or error
 * message into one word. The cases pin the rule: a delta up to DB_UPDATE_THRESHOLD is applied as a
 * delta, and a larger one or a forced check asks for a full download.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateCheckModuleTest {
	private Bundle mResult;
	private String mFailure;

	/** What the check asks for: "delta", "download", "none", or "fail:" and the message. */
	private String check(String reply, boolean forceDownload) throws Exception {
		// A one-element array lets the anonymous WebService hand the module back to this method.
		final WebServiceModuleInterface[] module = new WebServiceModuleInterface[1];
		DatabaseUpdateCheckModule.startUpdateCheck(new WebService() {
			@Override
			public void requestAsynchronously(int methodType, WebServiceModuleInterface m, boolean cacheable) {
				module[0] = m;
			}
		}, "0", forceDownload);
		module[0].handleResponse(256, new JSONObject(reply), new WebServiceCallback() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
				mResult = bundle;
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				mFailure = errorMessage;
			}
		}, null);
		// When the failure callback has run, the success callback must not have run as well.
		if (mFailure != null) {
			assertNull(mResult);
			return "fail:" + mFailure;
		}
		if (!mResult.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_DATABASE_UPDATE)) {
			return "none";
		}
		return mResult.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_FULL_DATABASE_DOWNLOAD) ? "download" : "delta";
	}

	private static String reply(boolean available, long deltaSize) {
		return "{\"isUpdateAvailable\":" + available + ",\"deltaSize\":" + deltaSize + ",\"timezoneId\":\"America/Chicago\"}";
	}

	@Test
	public void aDeltaUpToTheThresholdIsAnUpdate() throws Exception {
		Globals.SETTINGS.DB_UPDATE_THRESHOLD = 500;
		// The bound is inclusive: a delta of exactly the threshold, 500, is still applied as a
		// delta.
		assertEquals("delta", check(reply(true, 500), false));
	}

	@Test
	public void aDeltaOverTheThresholdIsADownload() throws Exception {
		Globals.SETTINGS.DB_UPDATE_THRESHOLD = 500;
		// 501 is one over the threshold of 500, the smallest size that must switch to a full
		// download.
		assertEquals("download", check(reply(true, 501), false));
	}

	@Test
	public void aForcedCheckIsADownloadEvenWithNothingNew() throws Exception {
		// forceDownload true asks for a download even when the reply says no update is available.
		assertEquals("download", check(reply(false, 0), true));
	}

	@Test
	public void nothingNewAsksForNothing() throws Exception {
		assertEquals("none", check(reply(false, 0), false));
	}

	@Test
	public void anErrorReplyReachesTheFailure() throws Exception {
		assertEquals("fail:unknown context", check("{\"isError\":\"unknown context\"}", false));
	}
}
