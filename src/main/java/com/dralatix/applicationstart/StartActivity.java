/*
 * Lists the home components and runs the start-up data check. onCreate starts
 * DatabaseUpdateCheckModule, and its result arrives in webServiceCallback. That callback either
 * shows the home screen, or starts a full download or an incremental update through
 * DatabaseUpdateModule. Progress, completion and failure come back through the
 * DatabaseUpdateProgressInterface methods, which switch to the UI thread. Every path ends in
 * showHome, which sets the status text, hides the progress bar and may open the login screen.
 */
package com.dralatix.applicationstart;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.DatabaseUpdateCheckModule;
import com.dralatix.webservice.module.DatabaseUpdateModule;

import java.util.ArrayList;

/**
 * The launcher and home screen: checks the server for newer conference data, applies the update
 * or downloads the whole database as the check says, then lists the home components; a tap opens
 * one. At the first launch, and whenever the app wants a global login and
 * nobody is logged in, it opens the login screen.
 */
public class StartActivity extends Activity implements WebServiceCallback, DatabaseUpdateModule.DatabaseUpdateProgressInterface {

	private TextView mStatusText;
	private ProgressBar mProgressBar;
	private ListView mHomeList;
	/** Whether the update or download is running, so that a failure is the update's. */
	private boolean mUpdating = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		mStatusText = (TextView) findViewById(R.id.startStatus);
		mProgressBar = (ProgressBar) findViewById(R.id.startProgress);
		mHomeList = (ListView) findViewById(R.id.startList);

		// Titles are added in the order of Globals.homeComponents, so a tapped position indexes
		// that list directly.
		ArrayList<String> titles = new ArrayList<String>();
		for (QMComponent component : Globals.homeComponents) {
			titles.add(component.title);
		}
		mHomeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		mHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = QMCommon.getDetailsIntent(StartActivity.this, null, Globals.homeComponents.get(position).key);
				// If no intent is returned for the component's key, the tap does nothing.
				if (intent != null) {
					startActivity(intent);
				}
			}
		});

		// A recreated activity has a saved state, so only the first creation starts a check.
		// Recreating the activity doesn't start the check again.
		if (savedInstanceState == null) {
			DatabaseUpdateCheckModule.startUpdateCheck(new JSONRPCWebService(this),
					String.valueOf(Database.getLastServerUpdate()), false);
		}
	}

	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
		// The last server update is read once and sent with either the download or the update.
		final String lastUpdate = String.valueOf(Database.getLastServerUpdate());
		// When the check reports no update, the home screen shows right away with the up-to-date
		// status.
		if (!bundle.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_DATABASE_UPDATE)) {
			showHome(getString(R.string.start_up_to_date));
		} else if (bundle.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_FULL_DATABASE_DOWNLOAD)) {
			mUpdating = true;
			mStatusText.setText(R.string.start_download_due);
			// The full database is downloaded to ConferenceDB.download under the configured DB
			// location.
			DatabaseUpdateModule.startDownload(new JSONRPCWebService(this), this,
					lastUpdate, null, Globals.CUSTOM.DB_LOCATION + "/ConferenceDB.download");
		} else {
			mUpdating = true;
			mStatusText.setText(R.string.start_update_due);
			DatabaseUpdateModule.startUpdate(new JSONRPCWebService(this), this, lastUpdate, null);
		}
	}

	@Override
	public void webServiceFail(String errorMessage, Bundle bundle) {
		// mUpdating decides which step the failure is reported for; the check's failure and the
		// update's failure each show the server's message in their own text.
		showHome(getString(mUpdating ? R.string.start_update_failed : R.string.start_check_failed, errorMessage));
	}

	@Override
	public void onDatabaseDownloadStart() {
	}

	@Override
	public void onDatabaseDownloadCompleted(String pathToDb, String ctxName) {
		// A finished full download ends the same way as a finished update.
		onDatabaseUpdateCompleted();
	}

	@Override
	public void onDatabaseUpdateProgress(final DatabaseUpdateModule.UPDATE_STATUS updateType, final int percentComplete) {
		// These callbacks change views, so they post their work to the UI thread and may be called
		// from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar starts out indeterminate and switches to showing percentages when the
				// first progress report arrives.
				mProgressBar.setIndeterminate(false);
				mProgressBar.setProgress(percentComplete);
				mStatusText.setText(getString(updateType == DatabaseUpdateModule.UPDATE_STATUS.DownloadingDb
						? R.string.start_downloading : R.string.start_updating, percentComplete));
			}
		});
	}

	@Override
	public void onDatabaseUpdateCompleted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showHome(getString(R.string.start_updated));
			}
		});
	}

	@Override
	public void onDatabaseUpdateFailed(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showHome(getString(R.string.start_update_failed, message));
			}
		});
	}

	private void showHome(String status) {
		mStatusText.setText(status);
		mProgressBar.setVisibility(View.GONE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored value, the default true counts as the first launch.
		boolean initialLaunch = preferences.getBoolean(LoginActivity.SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY, true);
		if (initialLaunch || (Globals.APPLICATION.LOGIN_TYPE == NestedEvent.LOGIN_TYPE.global && !User.getUserLoggedIn())) {
			// The flag is cleared before login opens, so on later launches login opens only for a
			// global login type with nobody logged in.
			preferences.edit().putBoolean(LoginActivity.SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY, false).commit();
			QMCommon.launchDetailsActivityForResult(this, null, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
		}
	}
}
