/*
 * Collects a username and password, signs the attendee in through LoginModule, and hands the
 * outcome back with setResult on the intent that started the screen. A login click shows the
 * progress dialog first. The callback then takes one of two paths. On success it logs out any
 * event context stored in shared preferences, stores the attendee and login flags, restarts
 * analytics and finishes with RESULT_OK. On failure it swaps the progress dialog for a failure
 * alert. Cancel and Back clear the logged-in flag and finish with RESULT_CANCELED.
 */
package com.dralatix.conference.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

public class LoginActivity extends QMActivity {
        
    public static final String SHARED_PREFS_INITIAL_APPLICATION_LAUNCH_INDICATOR_KEY = "initialAppStart";

	private static final int DIALOG_INVALID_LOGIN_FORM = 4;
	private static final int DIALOG_LOGIN_PROGRESS = 5;
	private static final int DIALOG_LOGIN_FAIL = 6;
	
	private EditText mUsernameEditText;
	private EditText mPasswordEditText;
	private Button mForgetPasswordButton;
	private Button mLoginButton;
    private Button mCancelButton;
    private Button mRegisterButton;
	private TextView mLoginInstructionsText;
	
	public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;
	
	/**
	 * Intent that launched this screen, returned unchanged as the result data on both success and
	 * cancel.
	 */
	private Intent originalIntent;
	
	/**
	 * Set only in onCreateDialog for DIALOG_LOGIN_PROGRESS. Android builds that dialog once per id
	 * and reuses it, so this field keeps pointing at the dialog that later showDialog calls
	 * display.
	 */
	ProgressDialog dialog = null;
	
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		originalIntent = getIntent();
		
        setupActivity();
        bindContents();
        styleViews();
	}
	 
	@Override
	protected void onResume(){
		super.onResume();
		// Cancel is shown only for the component login type and hidden for every other type,
		// though Back still triggers its listener.
		if(Globals.APPLICATION.LOGIN_TYPE.equals(NestedEvent.LOGIN_TYPE.component)){
			TextUtility.setViewVisibility(mCancelButton, View.VISIBLE);
		}else{
			TextUtility.setViewVisibility(mCancelButton, View.GONE);
		}
	}
	
	@Override
	public void onBackPressed(){
		// performClick runs the cancel listener even when the button is GONE, so Back always takes
		// the cancel path.
		mCancelButton.performClick();
	}
	
	/**
	 * Performs the same success steps as the login callback, minus the CMS-input flag; an empty
	 * list is ignored. The cast expects the first element to be an Attendee.
	 */
	public void webServiceCallbackWithMySchedule(int responseCode, ArrayList<?> responseObject, ArrayList<?> myScheduleData) {
		if(responseObject.size() > 0) {
			// A non-empty stored context name is logged out before the new attendee is stored.
			String previousDbContext = QMSharedPreferenceUtility.getStringSharedPreferences(this, "nestedAppLoggedIntoAnotherEvent");
            if(!TextUtils.isEmpty(previousDbContext)){
                User.logout(this, previousDbContext);
            }
            Attendee attendee = (Attendee)responseObject.get(0);
			User.setUser(attendee);
            User.setUserLoggedIn(true);
			
            // Analytics are stopped and a new session is started for the current context name,
            // with "default" passed to getCurrentContextName. The success event is reported only
            // after startSessionAndWait returns.
            stopAnalytics();
            QuickAnalytics.getInstance().startSessionAndWait(LoginActivity.this, DatabaseInfo.getCurrentContextName("default"));
            reportAnalytics("LoginSuccess", User.getUserAttendeeId());
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					// setResult comes before finish so the caller receives RESULT_OK with the
					// original intent.
					setResult(RESULT_OK, originalIntent);
					finish();
				}
			});
		}
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
		
		mLoginButton = (Button)findViewById(R.id.loginLoginButton);
		mLoginButton.setOnClickListener(new OnLoginListener());
				
		mForgetPasswordButton = (Button)findViewById(R.id.loginForgetPasswordButton);
		mForgetPasswordButton.setOnClickListener(new OnForgetPasswordListener());
		
		mCancelButton = (Button)findViewById(R.id.cancelLoginButton);
		mCancelButton.setOnClickListener(new OnCancelLoginListener());
		
		mRegisterButton = (Button)findViewById(R.id.registerLoginButton);
		mRegisterButton.setOnClickListener(new OnRegisterClickListener());
		
		mLoginInstructionsText = (TextView)findViewById(R.id.loginInstructionsText);
		
		mUsernameEditText = (EditText)findViewById(R.id.loginUsername);
		mPasswordEditText = (EditText)findViewById(R.id.loginPassword);
		
		// In nested apps the home button is shown and simply finishes. No result is set, so the
		// caller gets the default RESULT_CANCELED, and unlike Cancel the logged-in flag is left as
		// it is.
		if(Globals.SETTINGS.NESTED_IS_NESTED_APP){
			//This is for Nested Apps
			homeBarButton.setVisibility(View.VISIBLE);
			homeBarButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog builtDialog;
		switch(id){
			// Keeping this instance in the field lets the success paths dismiss it directly, while
			// the failure path dismisses it by id.
			case DIALOG_LOGIN_PROGRESS:
				dialog = ActivityUtility.getProgressDialog(this, true, "", "Authenticating...");
				builtDialog = dialog;
			break;
			case DIALOG_LOGIN_FAIL:
				builtDialog = ActivityUtility.getAlertDialogBuilder(this)
			    .setTitle("Login Failed")
			    .setMessage("Invalid Username/Password. Please ensure you have entered the correct credentials before trying to login again.")
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
				break;
			case DIALOG_INVALID_LOGIN_FORM:
				builtDialog = ActivityUtility.getAlertDialogBuilder(this)
			    .setMessage("Please fill in all required fields.")
			    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
			break;
			default:  
				builtDialog = super.onCreateDialog(id);
			break;
		}
		return builtDialog;
	}
	
	@Override
	protected void bindContents(){
		TextUtility.setText(mLoginInstructionsText, Literal.getLiteralStringByKey("loginInstructions") );
	} 
	 
	@Override
	protected void styleViews(){
		TextUtility.setTextStyle(mLoginInstructionsText, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	 @Override
	protected void launchSearchView(){ 
		 
	}
	
	private class OnLoginListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Empty fields are rejected before any connectivity check; when offline only a toast
			// appears.
			if(mPasswordEditText.length() == 0 || mUsernameEditText.length() == 0){
				showDialog(DIALOG_INVALID_LOGIN_FORM);
			}else if(Globals.isOnline(LoginActivity.this)){		
				// Shown before the request starts, which webServiceFail relies on, because
				// dismissDialog throws for an id that was never shown.
				showDialog(DIALOG_LOGIN_PROGRESS);
				WebService ws = new JSONRPCWebService(getLoginWebserviceCallback());
				LoginModule.login(ws, mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString(),true);
			}else{
				ActivityUtility.showShortToastMessage(LoginActivity.this,getResources().getString(R.string.missing_required_internet_prefix) + " login.");
			}	
		}
	}
	
	/**
	 * Builds a new callback for each attempt. Success needs a non-null, non-empty list whose first
	 * element is an Attendee. A null or empty list goes to webServiceFail with an empty message,
	 * so it reports LoginFailure and shows the same alert as a server failure.
	 */
	private WebServiceCallback getLoginWebserviceCallback(){
		return new WebServiceCallback(){
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> response, Bundle bundle) {
				if(response != null && response.size() > 0){
                    String previousDbContext = QMSharedPreferenceUtility.getStringSharedPreferences(LoginActivity.this, "nestedAppLoggedIntoAnotherEvent");
                    if(!TextUtils.isEmpty(previousDbContext)){
                        User.logout(LoginActivity.this, previousDbContext);
                    }
					Attendee attendee = (Attendee)response.get(0);	
					User.setUser(attendee);
                    User.setUserLoggedIn(true);
					//Set whether or not they are a CMS input
                    User.setUserIsCMSInput(attendee.getBoolean("cmsInput"));
                    
                    stopAnalytics();
                    QuickAnalytics.getInstance().startSessionAndWait(LoginActivity.this, DatabaseInfo.getCurrentContextName("default"));
                    reportAnalytics("LoginSuccess", User.getUserAttendeeId());
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							setResult(RESULT_OK, originalIntent);
							finish();
						}
					});
				}else{
					webServiceFail("", null);
				}	 
			}
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
                // Reported on the calling thread, before the dialog work is queued for the UI
                // thread.
                reportAnalytics("LoginFailure");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(DIALOG_LOGIN_PROGRESS);
						showDialog(DIALOG_LOGIN_FAIL);
					}
				});
			}
		};
	}

	private class OnForgetPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			launchDetailsActivity(new Bundle(), "ForgetPasswordDetails");
		}
	}
	
	private class OnCancelLoginListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			User.setUserLoggedIn(false);
			setResult(RESULT_CANCELED, originalIntent);
			finish();
			// For global and event login types, moveTaskToBack(true) also sends the whole task to
			// the background after finishing, instead of returning to the screen below.
			if(Globals.APPLICATION.LOGIN_TYPE.equals(NestedEvent.LOGIN_TYPE.global) ||
	        		Globals.APPLICATION.LOGIN_TYPE.equals(NestedEvent.LOGIN_TYPE.event)){
	        	moveTaskToBack(true);
	        }
		}
	}

	private class OnRegisterClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The registration address comes from the "registrationUrl" literal and is opened
			// through the "WebView" details key.
			String registerUrl = Literal.getLiteralStringByKey("registrationUrl");
			Bundle mBundle = QMWebActivity.setBundleForQMWebActivity(true, true, true, true, "", registerUrl, null);
			launchDetailsActivity(mBundle, "WebView");
		}
	}
}
