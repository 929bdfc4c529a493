/*
 * Each test opens the document details screen for a stored document after a full app start and
 * records the messages the screen posts about downloads. It drives the download, cancel and
 * failure paths of FileDownloadAsyncTask through the screen's buttons, and the briefcase button
 * for logged-in and logged-out users. mMessages keeps each message's what value in arrival order,
 * so a test can assert the exact sequence.
 */
package com.dralatix.conference.document.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.testsupport.ConferenceServerRule;
import com.dralatix.utility.FileDownloadAsyncTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentDetailsFragmentActivityTest {
	@Rule
	public ConferenceServerRule server = new ConferenceServerRule();

	private final List<Integer> mMessages = new ArrayList<Integer>();
	private DocumentDetailsFragmentActivity mActivity;

	@Before
	public void setUp() throws Exception {
		ConferenceServerRule.startApp();
		// Drops the activities launched during the start, so getNextStartedActivity later returns
		// only what a test itself caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private void open(String documentId) {
		Bundle bundle = new Bundle();
		// The screen is opened with the document's row id, not its document id.
		bundle.putLong("ID", new Document(documentId).getId());
		Intent intent = QMCommon.getDetailsIntent(Globals.context, bundle, "DocumentDetails");
		mActivity = Robolectric.buildActivity(DocumentDetailsFragmentActivity.class, intent).setup().get();
		// Handler() binds to the current thread's looper, the main one here, so messages are
		// recorded on the main thread.
		mActivity.registerObserver(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mMessages.add(msg.what);
			}
		});
	}

	private static File file(String name) {
		// getDownloadFile uses only the URL's last segment, so the host here does not matter; only
		// the name does.
		return FileDownloadAsyncTask.getDownloadFile(Globals.context, "http://host/documents/" + name);
	}

	@Test
	public void theDownloadWritesTheServersFileAndOpensIt() throws Exception {
		open("D3");
		mActivity.findViewById(R.id.documentDownloadButton).performClick();
		// The download runs on a background thread, so this waits until the finish message
		// arrives.
		ConferenceServerRule.await(() -> mMessages.contains(DocumentDetailsFragmentActivity.FINISH_DOWNLOAD));
		assertEquals(Arrays.asList(DocumentDetailsFragmentActivity.START_DOWNLOAD, DocumentDetailsFragmentActivity.FINISH_DOWNLOAD), mMessages);
		File saved = file("poster-abstracts.txt");
		// The saved file must match the server's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/documents/poster-abstracts.txt").toPath()), Files.readAllBytes(saved.toPath()));
		// After finishing, the screen opens the saved file in a viewer.
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(saved), viewer.getData());
	}

	@Test
	public void aCancelledDownloadLeavesNoFile() throws Exception {
		final List<Runnable> queued = new ArrayList<Runnable>();
		// Holding the background work in a list makes the cancel click land before the download
		// starts. Running the list afterwards lets the task finish its cancelled path.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		open("D3");
		mActivity.findViewById(R.id.documentDownloadButton).performClick();
		mActivity.findViewById(R.id.documentCancelButton).performClick();
		for (Runnable task : queued) {
			task.run();
		}
		ConferenceServerRule.await(() -> mMessages.contains(DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD));
		// The exact sequence must show that no finish message follows the cancel.
		assertEquals(Arrays.asList(DocumentDetailsFragmentActivity.START_DOWNLOAD, DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD), mMessages);
		assertFalse(file("poster-abstracts.txt").exists());
		// A cancel ends in onCancelled, which shows no toast, so zero toasts proves the failure
		// path was not taken.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aFileMissingOnTheServerEndsWithoutFinishAndTellsTheUser() throws Exception {
		// Stores a Documents record for D3 whose URL names a file the server does not have.
		new ActiveRecord(new JSONObject().put("documentId", "D3").put("documentUrl", server.url() + "documents/missing.txt"), "Documents").save();
		open("D3");
		mActivity.findViewById(R.id.documentDownloadButton).performClick();
		ConferenceServerRule.await(() -> mMessages.contains(DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD));
		// A failed download must end with the cancel message and never the finish message.
		assertFalse(mMessages.contains(DocumentDetailsFragmentActivity.FINISH_DOWNLOAD));
		assertFalse(file("missing.txt").exists());
		assertEquals("The document could not be downloaded.", ShadowToast.getTextOfLatestToast());
	}

	private static boolean inBriefcase() {
		return new MyFavourite("D1", "A1", "Document").exists();
	}

	private void confirmBriefcaseButton() {
		mActivity.findViewById(R.id.rightMiddleBarButton).performClick();
		// The button asks for confirmation first, and the positive button confirms. Idling then
		// runs the work that changes the favourite and the button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theBriefcaseAddsAndRemovesTheDocumentForTheUser() throws Exception {
		// The user is logged in before the screen opens, so the screen offers the briefcase
		// button.
		ConferenceServerRule.logIn("jane.doe@example.org", "secret1");
		open("D1");
		View button = mActivity.findViewById(R.id.rightMiddleBarButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		confirmBriefcaseButton();
		assertTrue(inBriefcase());
		// Once the document is added, the button's drawable switches to the remove image, and it
		// switches back after removal.
		assertEquals(R.drawable.button_remove, shadowOf(button.getBackground()).getCreatedFromResId());
		confirmBriefcaseButton();
		assertFalse(inBriefcase());
		assertEquals(R.drawable.button_add, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aLoggedOutUserIsSentToLogIn() {
		open("D1");
		mActivity.findViewById(R.id.rightMiddleBarButton).performClick();
		// Without a login, the click opens the login screen and writes no favourite.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(inBriefcase());
	}
}
