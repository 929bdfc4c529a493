/*
 * Lets the user create or edit a private schedule event with a title, location, date and start and
 * end time, and save it through the private-events web service. onCreate fills the form with
 * defaults roughly thirty minutes ahead, then overwrites them from a stored MySchedule when an
 * "ID" extra is passed. Picker dialogs and the setDate and setTime helpers keep the button labels
 * and the date and time strings in step. On save the strings are validated, then sent as an add or
 * an update, and the web service callback drives a progress dialog and a confirmation dialog.
 */
package com.dralatix.conference.event.myschedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.PrivateEventsModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PrivateEventComposeActivity extends QMActivity {

	private static final String TAG = PrivateEventComposeActivity.class.getSimpleName();

	private TextView mStartLabel, mEndLabel;
	private Button mStartDateButton, mStartTimeButton, mEndTimeButton, mSaveButton, mCancelButton;
	private EditText mTitleEditText, mLocationEditText;

	/**
	 * Once setTime has run, these hold the values produced from "H:m"; onCreateDialog and
	 * isSelectedTimeValid later parse them with an "HH:mm" pattern.
	 */
	private String mStartTime, mEndTime;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int START_DATE_DIALOG = 1;
	private static final int START_TIME_DIALOG = 3;
	private static final int END_TIME_DIALOG = 4;

	private static final int DIALOG_EVENT_PROGRESS = 897;
	private static final int DIALOG_EVENT_CREATED = 898;
	private MySchedule mDetailObject;

	/**
	 * Stored as "y-M-d " with a trailing space, so appending a time string gives text that
	 * "yyyy-MM-dd HH:mm" can parse.
	 */
	private String mStartDate;
	private String mEndDate;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.new_private_meeting);
    	
    	setupActivity();
    	styleViews();
    	bindContents();
		// The defaults from bindContents are set first, so an edited event only replaces them, and
		// the defaults remain for a new one.
		Bundle b = getIntent().getExtras();
		if (b.containsKey("ID")) {
			mDetailObject = new MySchedule(b.getLong("ID"));
			populateSavedContent();
		}
    }
    
    @Override
	protected void setupActivity() {
    	super.setupActivity();
    	
    	mStartLabel 		= (TextView) findViewById(R.id.privateMeetingStartTime);
    	mEndLabel 			= (TextView) findViewById(R.id.privateMeetingEndTime);
    	mStartDateButton	= (Button) findViewById(R.id.privateMeetingStartDateButton);
    	mStartTimeButton 	= (Button) findViewById(R.id.privateMeetingStartTimeButton);
    	mEndTimeButton 		= (Button) findViewById(R.id.privateMeetingEndTimeButton);
    	mSaveButton 		= (Button) findViewById(R.id.privateMeetingSaveButton);
    	mCancelButton 		= (Button) findViewById(R.id.privateMeetingCancelButton);
    	mTitleEditText 		= (EditText) findViewById(R.id.privateMeetingTitle);
    	
    	mLocationEditText 	= (EditText) findViewById(R.id.privateMeetingLocation);
	}

	
	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mEndLabel, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mStartLabel, QMDefaultStyleSheet.getPrimaryColor());

	}

	@Override
	protected void bindContents() {
		// Start defaults to now plus 30 minutes and end to now plus 45, so a fresh form passes the
		// start-before-end check.
		Calendar cal = Calendar.getInstance();  
		cal.add(Calendar.MINUTE, 30 );
		Date startTime = cal.getTime();

		Calendar endCal = Calendar.getInstance();  
		endCal.add(Calendar.MINUTE, 45 );
		Date endTime = endCal.getTime();
		
		// These 12-hour strings are replaced straight away by the setTime calls below.
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		mStartTime = sdf.format(startTime);
		mEndTime = sdf.format(endTime);
				
		// Both calls target the start date button; the second sets mEndDate to the same day, so an
		// event never spans two dates.
		setDate(mStartDateButton, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), true);
		setDate(mStartDateButton, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);

		setTime(mStartTimeButton, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
		setTime(mEndTimeButton, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), false);

		setTimeClickListener();
		setButtonClickListener();
	}

	public void populateSavedContent() {
		mTitleEditText.setText(mDetailObject.getString("title"));
		mLocationEditText.setText(mDetailObject.getString("location"));

		// The stored date is split as "year-month-day", for example "2015-4-18" gives 2015, month
		// index 3 and day 18.
		String defaultStartDate = mDetailObject.getString("date");
		String[] separateHour = defaultStartDate.split("-");
		// stored month is 1-based, setDate expects the 0-based month of the date picker
		setDate(mStartDateButton, Integer.parseInt(separateHour[0]), Integer.parseInt(separateHour[1]) - 1, Integer.parseInt(separateHour[2]), true);
		setDate(mStartDateButton, Integer.parseInt(separateHour[0]), Integer.parseInt(separateHour[1]) - 1, Integer.parseInt(separateHour[2]), false);

		// Times are split on ":" as hour and minute, for example "14:05" gives setTime(…, 14, 5,
		// …).
		String defaultStartTime = mDetailObject.getString("startTime");
		separateHour = defaultStartTime.split(":");
		setTime(mStartTimeButton, Integer.parseInt(separateHour[0]), Integer.parseInt(separateHour[1]), true);

		String defaultEndTime = mDetailObject.getString("endTime");
		separateHour = defaultEndTime.split(":");
		setTime(mEndTimeButton, Integer.parseInt(separateHour[0]), Integer.parseInt(separateHour[1]), false);
	}
	
	private void setTimeClickListener() {
		mStartDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
			}
		});

		mStartTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});

		mEndTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(END_TIME_DIALOG);
			}
		});
	}
	
	private void setButtonClickListener() {
		// Click listener for the Save button
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An existing record sends its itId so createPrivateEvent updates it; otherwise an
				// empty id makes it add a new event.
				if (mDetailObject != null && mDetailObject.exists()) {
					createPrivateEvent(mDetailObject.getString("itId"));
				} else {
					createPrivateEvent("");
				} 
			}
		});

		// Click listener for the cancel button
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void createPrivateEvent(final String itId) {
		WebServiceCallback cb = new WebServiceCallback() {
			
			@Override
			public void webServiceFail(String error, Bundle additionalData) {
				setLoadingProgressBarVisible(false);
				dismissDialog(DIALOG_EVENT_PROGRESS);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextUtility.showToast(PrivateEventComposeActivity.this,
								TextUtility.getTextFromResource(PrivateEventComposeActivity.this,
									R.string.privateEventFailedToSync));
					}
				});
			}
			
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> callbackList,	Bundle additionalInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(DIALOG_EVENT_PROGRESS);
						showDialog(DIALOG_EVENT_CREATED);
						setLoadingProgressBarVisible(false);
					}
				});
			}
		};
		
		// Checks run in order: title, then the time range, then connectivity; each failure shows
		// one toast and sends nothing.
		if(TextUtils.isEmpty(mTitleEditText.getText().toString())){
			ActivityUtility.showShortToastMessage(PrivateEventComposeActivity.this, "Title is required to create an event.");	
		}else if(isSelectedTimeValid()){
			if (Globals.isOnline(this)) {
				WebService webService = new JSONRPCWebService(cb);
				if (TextUtils.isEmpty(itId)) {
					PrivateEventsModule.addPrivateEvents(webService, mTitleEditText.getText().toString(),
							mStartDate, mStartTime, mEndTime, mLocationEditText.getText().toString());	
				} else {
					PrivateEventsModule.updatePrivateEvents(webService, itId, mTitleEditText.getText().toString(),
							mStartDate, mStartTime, mEndTime, mLocationEditText.getText().toString());
				}
				
				// The progress dialog stays open until one of the callbacks above dismisses it.
				setLoadingProgressBarVisible(true);
				showDialog(DIALOG_EVENT_PROGRESS);
			} else {
				ActivityUtility.showShortToastMessage(PrivateEventComposeActivity.this, getResources().getString(R.string.missing_required_internet_prefix) + " sync event");				
			}
		}else{
			ActivityUtility.showShortToastMessage(PrivateEventComposeActivity.this, "The proposed start and end time are not possible.");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// With showDialog, Android calls this once per id and then reuses the dialog it built, so
		// the time pickers start from the values held at their first opening.
		Dialog dialog = null;

		int currYear 	= Calendar.getInstance().get(Calendar.YEAR);
		int currMonth 	= Calendar.getInstance().get(Calendar.MONTH);
		int currDay 	= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int currentMin 	= Calendar.getInstance().get(Calendar.MINUTE);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		AlertDialog.Builder builder;
		
		switch (id) {
		// The date picker always opens on today, even when editing a stored event.
		case START_DATE_DIALOG:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							setDate(mStartDateButton, year, monthOfYear, dayOfMonth, true);
							// Sets the end date to the same day as the start date, as in
							// bindContents.
							setDate(mStartDateButton, year, monthOfYear, dayOfMonth, false);
						}
					}, currYear, currMonth, currDay);

			break;
		case START_TIME_DIALOG:
			// If mStartTime cannot be parsed, the error is logged and control falls into the
			// end-time case, so that picker is built instead.
			try {
				Date startTime = sdf.parse(mStartTime);
				return new TimePickerDialog(this, mStartTimeListener,
						startTime.getHours(), startTime.getMinutes(), false);
			} catch (Exception e) {
				Log.e(TAG, "NewMeeting-StartTime", e);
			}
			// falls through
		case END_TIME_DIALOG:
			try {
				Date endTime = sdf.parse(mEndTime);
				return new TimePickerDialog(this, mEndTimeListener,
						endTime.getHours(), endTime.getMinutes(), false);
			} catch (Exception e) {
				Log.e(TAG, "NewMeeting-EndTime", e);
			}
			// falls through
		case DIALOG_EVENT_PROGRESS:
			// Also reached when mEndTime cannot be parsed, which shows the saving progress dialog.
			return ActivityUtility.getProgressDialog(PrivateEventComposeActivity.this,true, "", "Saving Event...");
		case DIALOG_EVENT_CREATED:
			// Not cancelable, so leaving it takes the OK button, which closes the screen.
			builder = ActivityUtility.getAlertDialogBuilder(PrivateEventComposeActivity.this);
			builder.setMessage("Private Event Saved")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setLoadingProgressBarVisible(false);
					finish();
				}
			});
			return builder.create();
		}
		
		return dialog;
	}
	
	/**
	 * Posts to the UI thread so web service callbacks can call it. loadingProgressBar is not
	 * declared in this class. INVISIBLE hides the bar but keeps its layout space.
	 */
	private void setLoadingProgressBarVisible(final boolean flag) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (flag) {
					loadingProgressBar.setVisibility(View.VISIBLE);					
				} else {
					loadingProgressBar.setVisibility(View.INVISIBLE);
				}
			}});
	}
	/**
	 * monthOfYear is 0-based as in DatePicker, so 1 is added. For example (2015, 3, 18) gives
	 * "2015-4-18 ", which is shown as "Sat, Apr 18".
	 */
	private void setDate(Button dateButton, int year, int monthOfYear, int dayOfMonth, boolean startTime) {
		String date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth+" ";
		String dateForDisplay = getFormattedDateString(date, "yyyy-MM-dd", "EEE, MMM d");
		if (startTime) {
			mStartDate = date; 
			dateButton.setText(dateForDisplay);
		} else {
			mEndDate = date;
			dateButton.setText(dateForDisplay);
		}
	}
	
	// the callback received when the user "sets" the Time in the dialog
	private TimePickerDialog.OnTimeSetListener mStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setTime(mStartTimeButton, hourOfDay, minute, true);
		}
	};
	
	/**
	 * Builds "H:m" text, for example (9, 5) gives "9:5", and converts it with DateTimeExtensions.
	 * The result is stored in the start or end field and shown on the button.
	 */
	private void setTime(Button timeButton, int hourOfDay, int minute, boolean startTime) {
		String hourMin = hourOfDay+":"+minute;
		String time = DateTimeExtensions.convertDateStringFormat(hourMin,"HH:mm", "HH:mm");
		if (startTime) {
			mStartTime = time;
		} else {
			mEndTime = time;
		}
		timeButton.setText(time);
	}
	

	// the callback received when the user "sets" the Time in the dialog
	private TimePickerDialog.OnTimeSetListener mEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setTime(mEndTimeButton, hourOfDay, minute, false);
		}
	};
	
	/**
	 * Parsing reads from the start of the string, so the trailing space from setDate does no harm.
	 * Any parse or format error returns "", which leaves the button blank.
	 */
	private String getFormattedDateString(String dateOrTime, String fromFormat, String toFormat) {
		SimpleDateFormat beforeFormat = new SimpleDateFormat(fromFormat);
		SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
		String formattedDateString = "";
		try {
			Date aDate = beforeFormat.parse(dateOrTime);
			formattedDateString = toDateFormat.format(aDate);
		}catch(Exception e){
		}
		return formattedDateString;
	}
	
	/**
	 * Joins each date with its time, for example "2015-4-18 " + "09:30", and parses both with one
	 * pattern. Returns true only when start is not after end and start is not before midnight
	 * today. Any parse error leaves the result false.
	 */
	private boolean isSelectedTimeValid() {
		boolean match = false;
		String dateFormat = "yyyy-MM-dd HH:mm";
		String startTime = mStartDate + mStartTime;
		String endTime = mEndDate + mEndTime;
		
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date currentDateTime = new Date();
		// Clearing hour, minute and second moves "now" back to the start of today, so a start
		// earlier today still passes.
		currentDateTime.setHours(0);
		currentDateTime.setMinutes(0);
		currentDateTime.setSeconds(0);
		try {
			Date startTimeDate = null;
			startTimeDate = formatter.parse(startTime);
			Date endTimeDate = formatter.parse(endTime);
			// Equal start and end times count as valid because the comparison uses
			// less-than-or-equal.
			if (startTimeDate.compareTo(endTimeDate) <= 0 && currentDateTime.compareTo(startTimeDate) <= 0) {
				match = true;
			} else {
				match = false;
			}
		} catch (Exception e) {}
		return match;
	}
	
}
