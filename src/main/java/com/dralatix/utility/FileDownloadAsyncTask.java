/*
 * Each task instance runs one download. onPreExecute shows the bar and start buttons on the main
 * thread. doInBackground streams the body into the partial file and publishes whole percents.
 * onPostExecute or onCancelled then hides the bar and sets the final buttons. The listener and bar
 * can be swapped while the download runs, and mProgress outlives that swap so the new bar starts
 * at the last percent. getDownloadFile is the one rule for where a URL's file lives, so callers
 * can find the file without a task.
 */
package com.dralatix.utility;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.quickstart.configuration.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a worker thread, showing the percentage done on a progress bar.
 * The bytes go to a ".part" file beside the target, which is renamed to the target only when
 * the whole body has arrived. A download that is cancelled or fails removes its partial file and
 * reports cancel, and one that fails also tells the user so; one that completes reports finish.
 */
public class FileDownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
	private static final String TAG = FileDownloadAsyncTask.class.getSimpleName();

	/** Told when a download starts, finishes, or is cancelled or fails; always on the main thread. */
	public interface DownloadNotificationListener {
		void setDownloadStartButtons();

		void setDownloadFinishButtons();

		void setDownloadCancelButtons();
	}

	private final String mUrl;
	private final File mFile;
	/**
	 * Lives in the same folder as the target, so the final renameTo never has to move the file
	 * across folders.
	 */
	private final File mPartFile;
	private DownloadNotificationListener mListener;
	private ProgressBar mProgressBar;
	/** Percent done, or -1 while the size is unknown. */
	private int mProgress = -1;

	public FileDownloadAsyncTask(String url, File file, DownloadNotificationListener listener, ProgressBar progressBar) {
		mUrl = url;
		mFile = file;
		// For example, a target of documents/a.pdf gets documents/a.pdf.part.
		mPartFile = new File(file.getPath() + ".part");
		mListener = listener;
		mProgressBar = progressBar;
	}

	/**
	 * The file a download of the URL is kept in: the URL's last path segment in the "documents"
	 * folder of the app's external files, or of its internal files when there is no external
	 * storage.
	 */
	public static File getDownloadFile(Context context, String url) {
		// getExternalFilesDir returns null when external storage is not available, which is the
		// case the fallback covers.
		File folder = context.getExternalFilesDir("documents");
		if (folder == null) {
			folder = new File(context.getFilesDir(), "documents");
		}
		String name = Uri.parse(url).getLastPathSegment();
		return new File(folder, TextUtils.isEmpty(name) ? "download" : name);
	}

	/**
	 * Points the notifications and the progress at a new screen, for a download that outlives
	 * the screen that started it. The new progress bar shows the progress at once.
	 */
	public void setDownloadNotificationListener(DownloadNotificationListener listener, ProgressBar progressBar) {
		mListener = listener;
		mProgressBar = progressBar;
		// Only a running, uncancelled task repaints the new bar. A finished task would otherwise
		// show a bar that nothing ever hides.
		if (getStatus() == Status.RUNNING && !isCancelled()) {
			showProgress();
		}
	}

	@Override
	protected void onPreExecute() {
		showProgress();
		if (mListener != null) {
			mListener.setDownloadStartButtons();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			// getResponseCode sends the request and waits for the status. Anything but 200 is a
			// failure, so an error page is never saved as the document.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Download of " + mUrl + " failed with HTTP " + status);
				return false;
			}
			// This is -1 when the server sends no length. No progress is then published, and the
			// bar stays indeterminate for the whole download.
			long length = connection.getContentLengthLong();
			File folder = mFile.getParentFile();
			// An existing folder passes. A failed mkdirs stops the download before any file is
			// opened.
			if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
				Log.e(TAG, "Cannot create " + folder);
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(mPartFile);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					// Checked once per 8 KiB chunk, so a cancel takes effect within one read. The
					// return still passes through both finally blocks, which close the streams and
					// delete the partial file.
					if (isCancelled()) {
						return false;
					}
					out.write(buffer, 0, read);
					total += read;
					if (length > 0) {
						// Multiplying before dividing keeps the integer result exact, and the long
						// total avoids overflow on large files. For example, 4096 of 8192 bytes
						// gives 4096*100/8192 = 50.
						publishProgress((int) (total * 100 / length));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// This catches a cancel that arrived during the last read. The target is replaced only
			// after the whole body has been written and the streams are closed.
			if (isCancelled() || !mPartFile.renameTo(mFile)) {
				return false;
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Download of " + mUrl + " failed", e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Left only by a download that did not complete.
			mPartFile.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Each publishProgress call sends exactly one value.
		mProgress = values[0];
		showProgress();
	}

	@Override
	protected void onPostExecute(Boolean completed) {
		hideProgress();
		// A cancelled download ends in onCancelled instead, so this one failed.
		if (!completed) {
			ActivityUtility.showShortToastMessage(Globals.context, Globals.context.getString(R.string.document_download_failed));
		}
		// A download can keep running with no screen attached, so the listener may be null.
		if (mListener == null) {
			return;
		}
		if (completed) {
			mListener.setDownloadFinishButtons();
		} else {
			mListener.setDownloadCancelButtons();
		}
	}

	/**
	 * AsyncTask calls this on the main thread instead of onPostExecute once cancel was requested,
	 * whatever doInBackground returned. This is why a cancelled download shows no failure toast.
	 */
	@Override
	protected void onCancelled() {
		// The worker may still be writing; it removes the partial file again when it stops.
		mPartFile.delete();
		hideProgress();
		if (mListener != null) {
			mListener.setDownloadCancelButtons();
		}
	}

	private void showProgress() {
		if (mProgressBar == null) {
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		// mProgress is -1 until the first percent arrives, and during that time the bar spins
		// instead of filling.
		mProgressBar.setIndeterminate(mProgress < 0);
		if (mProgress >= 0) {
			// The max is set on every call because the bar may have just been handed over from
			// another screen.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(mProgress);
		}
	}

	private void hideProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
