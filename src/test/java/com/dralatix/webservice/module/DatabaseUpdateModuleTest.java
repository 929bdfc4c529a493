/*
 * Tests of DatabaseUpdateModule with the Python server from ConferenceServerRule. One test checks
 * that a full download reports its start on a thread other than the caller's and then completes.
 * The other feeds an update reply straight to handleResponse, where one Events record is readable
 * and one is not. It checks that the update reports failure and leaves even the readable record
 * unsaved.
 */
package com.dralatix.webservice.module;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Event;
import com.dralatix.testsupport.ConferenceServerRule;
import com.dralatix.webservice.WebService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateModuleTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	/** Keeps the thread the download started on and how the update ended. */
	private static class Progress implements DatabaseUpdateModule.DatabaseUpdateProgressInterface {
		/**
		 * Only the first end callback releases the waiting test, because the latch count is 1.
		 * result keeps the last outcome reported.
		 */
		final CountDownLatch ended = new CountDownLatch(1);
		/**
		 * volatile because the callbacks may run on another thread while the test thread reads
		 * these fields.
		 */
		volatile Thread started;
		volatile String result;

		public void onDatabaseDownloadStart() {
			started = Thread.currentThread();
		}

		public void onDatabaseDownloadCompleted(String pathToDb, String ctxName) {
			end("completed");
		}

		public void onDatabaseUpdateProgress(DatabaseUpdateModule.UPDATE_STATUS updateType, int percentComplete) {
		}

		public void onDatabaseUpdateCompleted() {
			end("completed");
		}

		public void onDatabaseUpdateFailed(String message) {
			end("failed");
		}

		private void end(String how) {
			result = how;
			ended.countDown();
		}
	}

	@Test
	public void theDownloadRunsOffTheCallersThread() throws Exception {
		Progress progress = new Progress();
		DatabaseUpdateModule.startDownload(null, progress, "0", null, Globals.CUSTOM.DB_LOCATION + "/ConferenceDB.download");
		// await returns false if no end callback fires within 10 seconds, which fails the test
		// instead of letting it hang.
		assertTrue(progress.ended.await(10, TimeUnit.SECONDS));
		assertEquals("completed", progress.result);
		assertNotSame(Thread.currentThread(), progress.started);
	}

	@Test
	public void anUpdateWithARecordThatCannotBeReadKeepsNoneOfIt() throws Exception {
		ConferenceServerRule.startApp();
		final WebServiceModuleInterface[] module = new WebServiceModuleInterface[1];
		Progress progress = new Progress();
		DatabaseUpdateModule.startUpdate(new WebService() {
			@Override
			public void requestAsynchronously(int methodType, WebServiceModuleInterface m, boolean cacheable) {
				module[0] = m;
			}
		}, progress, "0", null);
		// The Events array holds E900 and the string "broken", which cannot be read as a record.
		// The update must report failure, and E900 must not be left behind, so either all the
		// records are kept or none.
		module[0].handleResponse(257, new JSONObject("{\"Events\": [{\"eventId\": \"E900\", \"title\": \"Late Session\"}, \"broken\"], \"vintage\": 1429300000}"), null, null);
		assertEquals("failed", progress.result);
		assertFalse(new Event("E900").exists());
	}
}
