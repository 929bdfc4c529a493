/*
 * Shows surveys or polls for a component whose "SettingKey" argument picks a category.
 * bindListViewContents turns that category into rows: the combined categories gather general,
 * scheduled and free groups into one list, and the single ones read one cursor. The rows feed a
 * header-row adapter with a category-specific empty image and message. Tapping a row needs a
 * logged-in user; otherwise a login dialog appears, and an open survey opens "SurveyDetails" with
 * its id.
 */
package com.dralatix.conference.survey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.survey.adapter.SurveyHeaderRowAdapter;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public class ParentActivity extends QMListActivity {

	private Cursor mCursor;
	private SurveyHeaderRowAdapter mSurveyAdapter;
	/**
	 * Dialog id used with showDialog; onCreateDialog builds the login prompt for it.
	 */
	protected final static int DIALOG_REQUIRE_LOGIN_SURVEY = 900;
	protected String mArgument;
	
	/**
	 * Rows of the current category. When this list is non-null, the click listener indexes into it
	 * by list position instead of reading the list cursor.
	 */
	private ArrayList<Object> mRowContents = null;
	private SurveyFactory.SURVEYS_CATEGORY mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.all_poll;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener is built here but attached in setupActivity, so a subclass must call
		// setupActivity after super.onCreate.
		onListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!User.getUserLoggedIn()) {
					showDialog(DIALOG_REQUIRE_LOGIN_SURVEY);
				} else {
					SurveySession link;
					Bundle bundle = new Bundle();


					// Rows come from the preloaded list when it exists, otherwise from the list cursor
					if (mRowContents != null) {
						link = (SurveySession) mRowContents.get(position);
						bundle.putLong("ID", link.getId());
					} else {
						Cursor cursorTemp = (Cursor) mListView
								.getItemAtPosition(position);
						link = new SurveySession(cursorTemp);
						bundle.putLong("ID", id);
					}
					// A completed link opens nothing, so a finished survey cannot be started again
					// from this list.
					if (link.isCompleted("")) {

					} else {
						launchDetailsActivity(bundle, "SurveyDetails");
					}
				}
			}
		};
		
		// Kept so that bindListViewContents and getAnalyticsParams can both map it to a category.
		mArgument = qComponent.getArgument("SettingKey");

	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		mListView.setOnItemClickListener(onListClick);
	}
	
	/**
	 * Returns the raw "SettingKey" argument, not the mapped category.
	 */
	protected String getCurrentValue() {
		return mArgument;
	}

	@Override
	protected void bindListViewContents(int rowResourceId) {
		mSurveyCategory = SurveyFactory.SURVEYS_CATEGORY.getType(mArgument);
		
		// The list is emptied rather than replaced because each getSurveyInfo call takes it and
		// stores its result back, so a second bind would otherwise start from the old rows.
		if(mRowContents != null) {
			mRowContents.clear();
		}

		switch (mSurveyCategory) {
		// Groups are built in order: general, "My Schedule" under a "Paid Session Evals" header,
		// then free. all_survey passes "0" where all_poll passes "1". Neither combined branch sets
		// mCursor; each closes its cursors once the rows are built.
		case all_survey: {
			Cursor generalSurveyCursor = SurveySession.getGeneralSurveySessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(generalSurveyCursor, mRowContents);
			
			Cursor myScheduleSurveyCursor = SurveySession
					.getAllSurveyInMyScheduleSessions("0");

			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(myScheduleSurveyCursor, mRowContents,
							"Paid Session Evals" );

			Cursor freeSurveyCursor = SurveySession
					.getAllSurveyFreeSessions("0");
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(freeSurveyCursor, mRowContents);
			// The rows have read their values, so the cursors can go.
			generalSurveyCursor.close();
			myScheduleSurveyCursor.close();
			freeSurveyCursor.close();

			break;
		}
		case all_poll:
			Cursor generalPollCursor = SurveySession.getGeneralPollSessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(generalPollCursor, mRowContents);

			Cursor mySchedulePollCursor = SurveySession
					.getAllSurveyInMyScheduleSessions("1");
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mySchedulePollCursor, mRowContents,
							"Paid Session Evals");

			Cursor freePollCursor = SurveySession.getAllSurveyFreeSessions("1");
			mRowContents = SurveyFactory.defaultFactory(this, null)
					.getSurveyInfo(freePollCursor, mRowContents);
			generalPollCursor.close();
			mySchedulePollCursor.close();
			freePollCursor.close();
			break;
		case general_survey:
			mCursor = SurveySession.getGeneralSurveySessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mCursor, mRowContents);
			break;
		case general_poll:
			mCursor = SurveySession.getGeneralPollSessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mCursor, mRowContents);
			break;
		case session_survey:
			mCursor = SurveySession.getEventSurveySessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mCursor, mRowContents);
			break;
		case session_poll:
			mCursor = SurveySession.getEventPollSessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mCursor, mRowContents);
			break;
		// Any category without its own case reads every survey session.
		default:
			mCursor = SurveySession.getAllSurveySessions();
			mRowContents = SurveyFactory
					.defaultFactory(this, null).getSurveyInfo(mCursor, mRowContents);
			break;
		}
		// The single-cursor categories set mCursor; the combined ones bring the rows built above.
		if (mCursor != null || mRowContents != null) {
			int emptySurveyPollImageRes = 0;
			String emptySurveyPollTitle = "";
			// The three survey categories get the surveys image; every other category, including
			// the default, gets the polls image.
			if ((mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.all_survey)
					|| (mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.general_survey)
					|| (mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.session_survey)) {
				emptySurveyPollImageRes = R.drawable.bg_surveys;
			} else {
				emptySurveyPollImageRes = R.drawable.bg_polls;
			}

			emptySurveyPollTitle = LocalizedString.getString(this, "",
					R.string.Component_emptyMessage);
			// The component's title fills the localized template through String.format.
			emptySurveyPollTitle = String.format(emptySurveyPollTitle,
					qComponent.title);
			// Single-cursor categories rebuild the rows from mCursor alone, replacing what the
			// switch produced.
			if (mCursor != null) {
				mRowContents = SurveyFactory.defaultFactory(this, null)
						.getSurveyInfo(mCursor);
			}
			// No adapter is set when no rows were built.
			if (mRowContents != null) {
				mSurveyAdapter = new SurveyHeaderRowAdapter(this,
						rowResourceId, R.layout.header_row, mRowContents,
						true, SurveySession.class, mListView);
				mListView.setOnItemClickListener(onListClick);
				setListAdapter(mSurveyAdapter, emptySurveyPollImageRes, emptySurveyPollTitle, null);
			}
		}
	}
	
	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void onDestroy() {
		// Only the single-cursor categories leave mCursor set; the combined ones closed their
		// cursors in bindListViewContents.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
	
    @Override
    public String[] getAnalyticsParams() {
    	// Reports "Survey" for the three survey categories and "Poll" for the rest; any exception
    	// while mapping the argument gives an empty name.
    	String[] component;
    	try {
    		qComponent.getArgument("SettingKey");
			SurveyFactory.SURVEYS_CATEGORY category = SurveyFactory.SURVEYS_CATEGORY.getType(mArgument);
			if ((category == SurveyFactory.SURVEYS_CATEGORY.all_survey)
					|| (category == SurveyFactory.SURVEYS_CATEGORY.general_survey)
					|| (category == SurveyFactory.SURVEYS_CATEGORY.session_survey)) {
				component = new String[] {"Survey"};
			} else {
				component = new String[] {"Poll"};
			}
						
		} catch (Exception e) {
			e.printStackTrace();
			component = new String[] {""};
		}
    	
        return component;
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REQUIRE_LOGIN_SURVEY:
			// The dialog cannot be cancelled, so the back key does not close it and one of the two
			// buttons must be chosen.
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							"You must be logged in to complete surveys. Would you like to login now?")
					.setCancelable(false)
					.setTitle("Login Required")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The login screen is launched with a null bundle, so it gets
									// no extras.
									launchDetailsActivity(null, "LoginDetails");
								}
							})
					.setNegativeButton("Later",
							new DialogInterface.OnClickListener() {
								// The handler is empty, but the dialog still closes, because
								// AlertDialog buttons dismiss it.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
