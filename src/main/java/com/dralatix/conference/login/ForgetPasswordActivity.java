/*
 * Lets a user ask for their password by email. The send button checks the typed address and, when
 * online, shows a progress dialog and posts the address through LoginModule on a JSON-RPC web
 * service. The activity itself is that service's callback. Its two callback methods dismiss the
 * progress dialog on the UI thread and show either a success alert or a failure alert, and only
 * the success alert's OK closes the screen.
 */
package com.dralatix.conference.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.LoginModule;

import java.util.ArrayList;

public class ForgetPasswordActivity extends QMActivity implements WebServiceCallback{
	
	/**
	 * Ids for showDialog; onCreateDialog builds the matching alert the first time each id is
	 * shown, and Android reuses that instance afterwards.
	 */
	private static final int DIALOG_ENTER_EMAIL_ADDRESS = 333;
	private static final int DIALOG_RESET_FAIL = 334;
	private static final int DIALOG_RESET_SUCCESS = 335;
	private TextView forgetPasswordMessage;
	
	/**
	 * Set on each send click and dismissed by whichever web service callback answers that request.
	 */
	private ProgressDialog dialog = null;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forget_password);
		
		// setupActivity must run before styleViews, because styleViews colours the message view
		// that setupActivity looks up; in the other order it would be handed null.
		setupActivity();
		styleViews();
		bindContents();
		
		setTitle("Forgot Password");
		
		Button sendButton = (Button)findViewById(R.id.forgetPasswordSendButton);
		sendButton.setOnClickListener(new OnForgetPasswordListener());
		
		Button cancelButton = (Button)findViewById(R.id.forgetPasswordCancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog builtDialog;
		switch(id){
		
		// OK has an empty handler, so the alert just closes and the user stays on the form.
		case DIALOG_ENTER_EMAIL_ADDRESS:
			builtDialog = ActivityUtility.getAlertDialogBuilder(this)
				.setMessage("Please enter an email address.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.create();
			
		break;
		case DIALOG_RESET_FAIL:
			builtDialog = ActivityUtility.getAlertDialogBuilder(this)
			.setMessage("Invalid email address, please try again")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create();
		
		break;
		
		// Only this alert ends the activity, when OK is pressed after a successful request.
		case DIALOG_RESET_SUCCESS:
			builtDialog = ActivityUtility.getAlertDialogBuilder(this)
			.setMessage("Your password has been sent to the email provided.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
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
	
	/**
	 * Rejects an address that fails the email check, sends the request when online, and otherwise
	 * shows a short toast made from the missing-internet string plus " send a request".
	 */
	private class OnForgetPasswordListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			EditText usernameEditText = (EditText)findViewById(R.id.forgetPasswordUsername);
			if(!TextUtility.isEmailValid(usernameEditText.getText().toString())){
				showDialog(DIALOG_ENTER_EMAIL_ADDRESS);
			}else if(Globals.isOnline(ForgetPasswordActivity.this)){
					dialog = ActivityUtility.getProgressDialog(ForgetPasswordActivity.this, true, "", "Sending request...");
					// Passing the activity as the callback routes the reply to webServiceCallback
					// or webServiceFail below.
					WebService ws = new JSONRPCWebService(ForgetPasswordActivity.this);
					LoginModule.forgetPassword(ws,usernameEditText.getText().toString());
			}else{
				ActivityUtility.showShortToastMessage(ForgetPasswordActivity.this,getResources().getString(R.string.missing_required_internet_prefix) + " send a request");
			}
			
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		findViewById(R.id.leftBarButton).setVisibility(View.INVISIBLE);
		forgetPasswordMessage = (TextView)findViewById(R.id.textView1);
	}
	@Override
	protected void bindContents() {

		
	}

	@Override
	protected void styleViews() {

		TextUtility.setTextColor(forgetPasswordMessage, QMDefaultStyleSheet.getForgetPasswordMessageTextColor());
		
	}

	@Override
	protected void launchSearchView() {

		
	}
	/**
	 * The returned records are not read: any success reply leads to the success alert.
	 * runOnUiThread keeps the dialog work on the UI thread, whatever thread the reply arrives on.
	 */
	@Override
	public void webServiceCallback(ArrayList<? extends ActiveRecord> lists,
			Bundle bundle) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				showDialog(DIALOG_RESET_SUCCESS);
			}
		});
		
	}


	/**
	 * The error text is ignored; every failure shows the same invalid-address alert.
	 */
	@Override
	public void webServiceFail(String errorMessage, Bundle bundle) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
				showDialog(DIALOG_RESET_FAIL);
			}
		});
	}

}
