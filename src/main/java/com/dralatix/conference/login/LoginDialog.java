/*
 * A login dialog, marked deprecated, that reuses the login layout and reports progress and errors
 * through its own title. Login and forgot-password clicks check the fields and start one-shot
 * AsyncTasks, each with its own DefaultHttpClient. LoginCheck sends a GET; on a non-null body it
 * closes the dialog and passes the body and the class given at construction to the LoginListener.
 * ForgetPasswordRequest POSTs a plain-text body and only changes the title.
 */
package com.dralatix.conference.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.utility.ActivityUtility;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

@Deprecated
public class LoginDialog extends Dialog {
	private LoginListener loginListener;
	private Context context;
	/**
	 * Passed back untouched to loginSucceeded; the dialog itself never reads it.
	 */
	private Class<?> className;
	protected LoginDialog(Context context, LoginListener loginListener, Class<?> className) {
		super(context);
		this.loginListener = loginListener;
		this.context = context;
		this.className = className;
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle("Please login");
		Button loginButton = (Button)findViewById(R.id.loginLoginButton);
		loginButton.setOnClickListener(new OnLoginListener());
		
		Button cancelButton = (Button)findViewById(R.id.loginCancelButton);
		cancelButton.setOnClickListener(new CancelListener());
		
		Button forgetPassword = (Button)findViewById(R.id.loginForgetPasswordButton);
		forgetPassword.setOnClickListener(new OnForgetPasswordListener());
	}
	
	/**
	 * Receives the raw response body of a successful check, together with the class given to the
	 * constructor.
	 */
	public interface LoginListener {
		public void loginSucceeded(String responseAsJSON, Class<?> className);
	}
	
	private class OnLoginListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			EditText usernameEditText = (EditText)findViewById(R.id.loginUsername);
			EditText passwordEditText = (EditText)findViewById(R.id.loginPassword);
			if(passwordEditText.length() == 0 || usernameEditText.length() == 0){
				setTitle("Please fill in all required fields.");
			}else{
				// Check login 
				new LoginCheck(context).execute(new String[] { "", null });
			}
		}
	}
	
	private class OnForgetPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			EditText usernameEditText = (EditText)findViewById(R.id.loginUsername);
			if(usernameEditText.length() == 0){
				setTitle("Please enter your username.");
			}else{
				String forgetPasswordURL = "";
				// Array order matters: element 0 is the POST URL and element 1 the username, and
				// the trailing null is not read.
				new ForgetPasswordRequest(context).execute(new String[] { forgetPasswordURL, usernameEditText.getText().toString(),null});
			}
			
		}

	}
	
	public class ForgetPasswordRequest extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;
		private Context ctx;
		private HttpClient client = null;

		public ForgetPasswordRequest(Context _ctx) {
			ctx = _ctx;
			client = new DefaultHttpClient();
		}

		protected String doInBackground(String... urls) {
			String url = urls[0];

			HttpPost httpPost = new HttpPost(url);

			String applicationKey = context.getString(R.string.ApplicationKey);

			String userName = urls[1];
			// The body is the application key, then the username, then an empty line, each ended
			// by a newline; key KEY and user user1 give KEY\nuser1\n\n.
			String xml = String.format("%s\n%s\n\n", applicationKey, userName);
			String responseString = null;

			try {
				// StringEntity can throw UnsupportedEncodingException here. BasicResponseHandler
				// throws for any status of 300 or above, and the Throwable catch turns that into a
				// null result.
				httpPost.setEntity(new StringEntity(xml));
				
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

					
					responseString = client.execute(httpPost, responseHandler);
					Log.i("LoginCheck", responseString);
				
			} catch (UnsupportedEncodingException ex) {
				Log.e("Forget Password", "Exception in encoding url", ex);
			} catch (Throwable t) {
				Log.e("Forget Password", "Exception in sending request to web service", t);
			}
			// Shut down after either outcome, since it sits outside the try; a task instance runs
			// only once, so its client is never reused.
			client.getConnectionManager().shutdown();
			return responseString;

		}

		/**
		 * Runs on the UI thread before doInBackground; the dialog it creates is dismissed in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			progressDialog = ActivityUtility.getProgressDialog(ctx, true, "", "Sending...");

		}

		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			Log.i("Forget Password", "...Done");
			// null means an exception or an error status; any returned body, even an empty one,
			// counts as sent.
			if (result == null) {
				setTitle("Error.");
			} else {
				setTitle("Request sent.");
			}
		}

	}
	
	private class CancelListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			dismiss(); 
		} 
	}
	
	public class LoginCheck extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private Context ctx;
		private HttpClient client = null;

		public LoginCheck(Context _ctx) {
			ctx = _ctx;
			client = new DefaultHttpClient();
		}

		protected String doInBackground(String... urls) {
			String url = urls[0];
			
			HttpGet httpGet = new HttpGet(url);
			String responseString = null;

			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				responseString = client.execute(httpGet, responseHandler);
				Log.i("LoginCheck", responseString);
				
			} catch (Throwable t) {
				Log.e("LoginCheck", "Exception in sending request to web service", t);
			}
			client.getConnectionManager().shutdown();
			return responseString;

		}

		protected void onPreExecute() {
			progressDialog = ActivityUtility.getProgressDialog(ctx, true, "", "Sending...");

		}

		/**
		 * A null result, from any exception or error status, is reported as bad credentials.
		 * Otherwise the dialog closes before the listener is called with the body.
		 */
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			Log.i("LOGGER", "...Done");
			if (result == null) {
				setTitle("Invalid username or password.");
			} else {
				setTitle("Login succeeded.");
				dismiss();
				loginListener.loginSucceeded(result, className);
			}
		}

	}

}
