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

import java.util.ArrayList;

/**
 * The launcher and home screen: checks the server for newer conference data, then lists the home
 * components; a tap opens one. At the first launch, and whenever the app wants a global login and
 * nobody is logged in, it opens the login screen.
 */
public class StartActivity extends Activity implements WebServiceCallback {

	private TextView mStatusText;
	private ProgressBar mProgressBar;
	private ListView mHomeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		mStatusText = (TextView) findViewById(R.id.startStatus);
		mProgressBar = (ProgressBar) findViewById(R.id.startProgress);
		mHomeList = (ListView) findViewById(R.id.startList);

		ArrayList<String> titles = new ArrayList<String>();
		for (QMComponent component : Globals.homeComponents) {
			titles.add(component.title);
		}
		mHomeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		mHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = QMCommon.getDetailsIntent(StartActivity.this, null, Globals.homeComponents.get(position).key);
				if (intent != null) {
					startActivity(intent);
				}
			}
		});

		if (savedInstanceState == null) {
			DatabaseUpdateCheckModule.startUpdateCheck(new JSONRPCWebService(this),
					String.valueOf(Database.getLastServerUpdate()), false);
		}
	}

	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
		if (!bundle.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_DATABASE_UPDATE)) {
			showHome(getString(R.string.start_up_to_date));
		} else if (bundle.getBoolean(DatabaseUpdateCheckModule.UPDATE_CHECK_FULL_DATABASE_DOWNLOAD)) {
			showHome(getString(R.string.start_download_due));
		} else {
			showHome(getString(R.string.start_update_due));
		}
	}

	@Override
	public void webServiceFail(String errorMessage, Bundle bundle) {
		showHome(getString(R.string.start_check_failed, errorMessage));
	}

	private void showHome(String status) {
		mStatusText.setText(status);
		mProgressBar.setVisibility(View.GONE);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean initialLaunch = preferences.getBoolean(LoginActivity.SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY, true);
		if (initialLaunch || (Globals.APPLICATION.LOGIN_TYPE_2 == NestedEvent.LOGIN_TYPE.global && !User.getUserLoggedIn())) {
			preferences.edit().putBoolean(LoginActivity.SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY, false).commit();
			QMCommon.launchDetailsActivityForResult(this, null, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
		}
	}
}
