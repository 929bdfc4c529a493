/*
 * Shows one document's details and runs the download of its file. newInstance sets the activity,
 * the progress bar, the document and perhaps a running downloader. onCreateView registers a
 * Handler with the activity, and the activity's START, FINISH and CANCEL messages switch the
 * buttons through setButtons. FINISH also opens the file. If a downloader was handed over still
 * running, it reports to this fragment's activity and progress bar. shouldSaveDownloader and
 * getDownloader let the activity pass that downloader on when the fragment is replaced.
 */
package com.dralatix.conference.document.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.FileDownloadAsyncTask;
import com.dralatix.utility.TextUtility;

import java.io.File;

/**
 * A document's title, category and description, with a button that downloads its file and then
 * opens it, and one that cancels a running download. It follows the download through the
 * activity's START, FINISH and CANCEL messages.
 */
public class DocumentDetailsFragment extends QMFragment {

	private DocumentDetailsFragmentActivity mActivity;
	private ProgressBar mProgressBar;
	private Document mDocument;
	private FileDownloadAsyncTask mDownloader;
	private Button mDownloadButton;
	private Button mCancelButton;

	public static DocumentDetailsFragment newInstance(DocumentDetailsFragmentActivity activity, ProgressBar progressBar,
			Document document, FileDownloadAsyncTask downloader) {
		DocumentDetailsFragment fragment = new DocumentDetailsFragment();
		fragment.mActivity = activity;
		fragment.mProgressBar = progressBar;
		fragment.mDocument = document;
		fragment.mDownloader = downloader;
		return fragment;
	}

	private File getFile() {
		// The local file is derived from the document URL, so the existence checks and the
		// download target always name the same file.
		return FileDownloadAsyncTask.getDownloadFile(mActivity, mDocument.getString(Document.DocumentUrl));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.document_details, container, false);
		TextUtility.setText((TextView) view.findViewById(R.id.documentDetailsTitle), mDocument.getString(Document.Title));
		TextUtility.setText((TextView) view.findViewById(R.id.documentDetailsCategory), mDocument.getHeaderText());
		TextUtility.setText((TextView) view.findViewById(R.id.documentDetailsDescription), mDocument.getString(Document.Description));
		mDownloadButton = (Button) view.findViewById(R.id.documentDownloadButton);
		mCancelButton = (Button) view.findViewById(R.id.documentCancelButton);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A file that is already on the device opens with no new download.
				if (getFile().exists()) {
					openFile();
				} else {
					// A new task is made for each download, because an AsyncTask can run only
					// once.
					mDownloader = new FileDownloadAsyncTask(mDocument.getString(Document.DocumentUrl), getFile(), mActivity, mProgressBar);
					mDownloader.execute();
				}
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloader.cancel(true);
			}
		});
		// The handler stays registered while this view exists, and onDestroyView removes it.
		mActivity.registerObserver(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setButtons(msg.what);
				if (msg.what == DocumentDetailsFragmentActivity.FINISH_DOWNLOAD) {
					openFile();
				}
			}
		});
		// A download handed on from an earlier screen for this document reports here now.
		if (shouldSaveDownloader()) {
			mDownloader.setDownloadNotificationListener(mActivity, mProgressBar);
			setButtons(DocumentDetailsFragmentActivity.START_DOWNLOAD);
		} else {
			// With no running download, an existing file gives the Open state. A missing file
			// gives the Download state, which CANCEL also shows.
			setButtons(getFile().exists() ? DocumentDetailsFragmentActivity.FINISH_DOWNLOAD : DocumentDetailsFragmentActivity.CANCEL_DOWNLOAD);
		}
		return view;
	}

	private void setButtons(int state) {
		// START shows only Cancel; every other state shows only the Download button. Its text is
		// Open for FINISH and Download otherwise, so CANCEL shows Download.
		boolean running = state == DocumentDetailsFragmentActivity.START_DOWNLOAD;
		mDownloadButton.setVisibility(running ? View.GONE : View.VISIBLE);
		mCancelButton.setVisibility(running ? View.VISIBLE : View.GONE);
		mDownloadButton.setText(state == DocumentDetailsFragmentActivity.FINISH_DOWNLOAD ? R.string.document_open : R.string.document_download);
	}

	/** Opens the downloaded file with the device's viewer for its type. */
	private void openFile() {
		File file = getFile();
		// The extension is taken from the file name, and MimeTypeMap finds the type; for example,
		// "a.pdf" gives "pdf" and then "application/pdf".
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no app can open the file, a toast says so in place of a crash.
			ActivityUtility.showShortToastMessage(mActivity, getString(R.string.document_no_viewer));
		}
	}

	/** Whether a download is still running, so that the next screen for this document takes it on. */
	public boolean shouldSaveDownloader() {
		// True only for a task that was started, is still running and was not cancelled.
		return mDownloader != null && mDownloader.getStatus() == AsyncTask.Status.RUNNING && !mDownloader.isCancelled();
	}

	public FileDownloadAsyncTask getDownloader() {
		return mDownloader;
	}

	@Override
	public void onDestroyView() {
		// The handler is removed before the view goes, so the activity stops sending messages
		// here.
		mActivity.unRegisterObserver(this);
		super.onDestroyView();
	}
}
