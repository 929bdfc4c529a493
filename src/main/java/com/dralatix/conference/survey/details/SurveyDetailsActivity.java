/*
 * Shows the questions of one survey or poll session as a list and collects answers through one
 * dialog per tapped question, chosen by question type: check boxes, radio buttons or free text.
 * Each choice goes into a SurveyFactory that keeps one answer list per question position, and the
 * list adapter is given those lists to draw current choices. A survey is sent whole after a
 * confirmation, while a poll sends one question from its dialog. The factory reports back through
 * the callback methods, which record completion and close or refresh the screen.
 */
package com.dralatix.conference.survey.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.survey.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveyResponse;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The activity representing a single object detail screen.
 */
public class SurveyDetailsActivity extends ParentDetailsActivity implements SurveyFactory.SurveyFactoryCallback {

	/**
	 * Draws each question row; its selectedSurveyAnswers is reassigned from the factory after
	 * every change, followed by notifyDataSetChanged, so rows show the current choices.
	 */
	private SurveyQuestionRowCursorAdapter mSurveyQuestionCursorAdapter;
	/**
	 * Holds the answer lists indexed by question position; every dialog and restore step reads and
	 * writes it, and cacheAnswersLocally saves it.
	 */
	private SurveyFactory mFactory;

	/**
	 * Scratch data for the question being shown or restored: position, id, type flags, choices and
	 * previous comment. onCreateDialog and the dialog listeners read this field when they run, so
	 * it reflects the last row tapped or the last question restored.
	 */
	private Bundle questionSelectionBundle;

	/**
	 * Last answer read while building a check box choice list; onDestroy invalidates it.
	 */
	private SurveyAnswer answer = null;

	/**
	 * Fixed dialog ids. Any other id reaching onCreateDialog is a question's list position, so a
	 * position must never equal one of these four values.
	 */
	private static final int DIALOG_SUBMIT_PROGRESS = 320;
	private static final int DIALOG_SUBMIT_SUCCESSFUL = 325;
	private static final int DIALOG_SUBMIT_INCOMPLETE_WARNING = 326;
	private static final int DIALOG_SUBMIT_FAIL = 327;

	private ImageView mGotoEventButton;
	private TextView mSurveyHeaderTextView;
	private View mSurveyHeaderView;
	
	/**
	 * True when the loaded session is not a survey; polls get no footer submit button and send one
	 * question at a time.
	 */
	private boolean isPoll;
	/**
	 * Question whose poll answer is being sent; set in submitSurvey, then read and cleared when
	 * the send finishes.
	 */
	private SurveyQuestion mCurrentPollSurveyQuestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_details);

		setupActivity();

		// The factory must exist before answers are prepared and restored; this activity is passed
		// as the callback that receives send results.
		mFactory = SurveyFactory.defaultFactory(this, this);

		mFactory.prepareSurveyAnswers(mSurvey.getObjectId());
		// Only a real survey gets the footer submit button, because a poll is submitted from each
		// question's own dialog.
		isPoll = !mSurvey.isSurvey();
		if (!isPoll) {
			mListView.addFooterView(mSubmitButton);
		}

		bindContents();
		setRowContentView(R.layout.list_subtitle_row_flexible_height);
		// The adapter must be created before populateAllSavedAnswers, which assigns its
		// selectedSurveyAnswers; for polls that restore step does nothing.
		mSurveyQuestionCursorAdapter = getQuestionCursorAdapter();
		mSurveyQuestionCursorAdapter.setSurveyIsPoll(isPoll);
		populateAllSavedAnswers();

		// Cache the answers before going to the home screen
		homeBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cacheAnswersLocally();
				QMCommon.goToHomeScreen(SurveyDetailsActivity.this, true);
			}
		});
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		mGotoEventButton = (ImageView) findViewById(R.id.noteEventImageView);
		mSurveyHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		mSurveyHeaderView = findViewById(R.id.surveyEventHeader);
		// The header title comes from the survey named by the detail object's surveyId, and both
		// the text and its container get the row header background colour.
		Survey survey = new Survey(mDetailObject.getString("surveyId"));
		TextUtility.setText(mSurveyHeaderTextView, survey.getString("title"));
		TextUtility.setTextBackgroundColor(mSurveyHeaderTextView, QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		TextUtility.setTextBackgroundColor(mSurveyHeaderView, QMDefaultStyleSheet.getRowHeaderBackgroundColor());
		String relatedEventId = mDetailObject.getString("eventId");
		if (!TextUtils.isEmpty(relatedEventId)) {
			Event relatedEvent = new Event(relatedEventId);
			@SuppressWarnings("unused")
			long eventId = relatedEvent.getId();
			relatedEvent.invalidate();
		} else {
			TextUtility.setText(mSurveyHeaderTextView, survey.getString("title"));
		}
		survey.invalidate();
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		super.bindListViewContents(rowLayout);
		// Row taps go to onListClick, which fills questionSelectionBundle and opens the question
		// dialog.
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// See which child activity is calling us back.
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a returned intent with RESULT_OK is used: its extras carry an open-ended comment
		// and the position of the question it belongs to.
		if (intent != null) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				
				Bundle extras = intent.getExtras();
				String comment = extras.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
				// Bundle.getInt gives 0 when the position key is absent, so such a result lands on
				// the first question.
				int questionPosition = extras.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);

				// Errors from the factory or adapter are printed and the result is dropped,
				// leaving the earlier answers as they were.
				try {
					// set the open ended question answer
					mFactory.setOpenEndedAnswer(questionPosition, comment);
					mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
					mSurveyQuestionCursorAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:

			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Fixed ids build the progress, thank-you, incomplete and failure dialogs; any other id is
		// treated as a question position and built from questionSelectionBundle.
		AlertDialog.Builder builder = ActivityUtility.getAlertDialogBuilder(this);
		Dialog dialog;
		switch (id) {
		case DIALOG_SUBMIT_PROGRESS:
			dialog = ActivityUtility.getProgressDialog(this, true, "", "Sending. Please wait...");
			break;
		// Once the answers have been sent
		case DIALOG_SUBMIT_SUCCESSFUL:
			// Create a new Dialog to display the message and an OK button
			// using an AlertDialog.
			builder.setMessage(TextUtility.getTextFromResource(SurveyDetailsActivity.this, R.string.Survey_thankYouMessage)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Refreshes rows so the submitted state shows; a survey screen then
							// closes, while a poll stays open for its next question.
							mSurveyQuestionCursorAdapter.notifyDataSetChanged();
							if (!isPoll) {
								finish();
							}
						}
					});
			dialog = builder.create();
			break;
		// if the attendee hasn't answered all questions
		case DIALOG_SUBMIT_INCOMPLETE_WARNING:
			builder.setMessage(TextUtility.getTextFromResource(SurveyDetailsActivity.this, R.string.Survey_answerAllWarning)).setCancelable(false)
					.setTitle("Alert").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			dialog = builder.create();
			break;
		case DIALOG_SUBMIT_FAIL:
			builder.setMessage(TextUtility.getTextFromResource(SurveyDetailsActivity.this, R.string.Survey_unableToSendMessage)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The failure dialog's OK also dismisses the progress dialog that
							// stayed open during the send.
							dismissDialog(DIALOG_SUBMIT_PROGRESS);
						}
					});
			dialog = builder.create();
			break;
		default:
		
			AlertDialog.Builder alertDialogBuilder;
			/*
			 * Create a new listener that responds to the positive button that
			 * was clicked in the dialogs. It stores the selected answer or
			 * answers for the current question.
			 */
			DialogInterface.OnClickListener onPositiveButtonClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Store the answers that are checked as true and then
					// dismiss the dialog.
					dismissDialog(id);
					ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
					mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
					mSurveyQuestionCursorAdapter.notifyDataSetChanged();
				}
			};
			DialogInterface.OnClickListener onNegativeButtonClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			};

			// Determine what type of dialog will be displayed. If the question
			// is OpenEnded, we create a
			// new Dialog using a custom dialog layout.
			if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED)) {
				dialog = new Dialog(this);
				dialog.setContentView(R.layout.survey_open_ended_question);
				dialog.setTitle("");
				final EditText commentEditText = (EditText) dialog.findViewById(R.id.commentEditText1);
				String previousComment = questionSelectionBundle.getString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT);
				if (!TextUtils.isEmpty(previousComment)) {
					commentEditText.setText(previousComment);
				}
				Button openEndedOkButton = (Button) dialog.findViewById(R.id.okButton);
				openEndedOkButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Position is read from the field at click time, and the text goes to the
						// factory before any check, so blank text is stored as well.
						int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
						String openEndedAnswer = commentEditText.getText().toString();
						mFactory.setOpenEndedAnswer(questionPosition, openEndedAnswer);
						mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
						mSurveyQuestionCursorAdapter.notifyDataSetChanged();
						if (isPoll) {
							// A poll sends only non-blank text: for "  " trim gives an empty
							// string, the toast is shown and the dialog stays open; for "yes" the
							// dialog closes and that question is sent.
							if (!TextUtils.isEmpty(openEndedAnswer) && !(TextUtils.isEmpty(openEndedAnswer.trim()))) {
								dismissDialog(id);
								runOnUiThread(confirmPollSubmit(questionPosition));
							} else {
								runOnUiThread(invalidPollSubmission);
							}
						} else {
							// For a survey the dialog just closes; sending waits for the submit
							// button.
							dismissDialog(id);
						}
					}
				});
				if (isPoll) {
					// A poll's OK button is labelled submit, since pressing it sends the answer.
					openEndedOkButton.setText(getResources().getString(R.string.alert_dialog_submit));
				}
				break;
			}

			// If the question is not OpenEnded, we create an
			// AlertDialog.Builder
			if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE)) {
				// If multiple selections are allowed, we call
				// prepareMultipleChoiceDialog.
				// builder is an alertDailog builder
				alertDialogBuilder = prepareMultipleChoiceDialogWithSurveyAnswers(mFactory, questionSelectionBundle, "", questionSelectionBundle
						.getStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES), new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
						// When the user checks or unchecks a choice, the
						// selected answer is updated in the factory.
						int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
						mFactory.setSelectedAnswer(questionPosition, whichButton, isChecked);
					}
				}, onPositiveButtonClick, onNegativeButtonClick);
			} else {
				// Else if we allow only a single selection.
				String questionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
				// The single-choice list is built straight from a cursor of the answers stored for
				// this question id.
				Cursor answerC = SurveyAnswer.getSurveyAnswerBySurveyQuestionId(questionId);
				alertDialogBuilder = prepareSingleChoiceDialog(mFactory, questionSelectionBundle, "Please Choose One", answerC, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// When the user picks a choice, the single choice
						// answer is updated in the factory.
						int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
						mFactory.setSingleChoiceAnswer(questionPosition, whichButton);
						mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
						mSurveyQuestionCursorAdapter.notifyDataSetChanged();
						// A survey closes the dialog on a pick; a poll keeps it open so the user
						// can press submit.
						if (!isPoll) {
							dismissDialog(id);
						}
					}
				}, onNegativeButtonClick);
			}

			if (isPoll) {
				// Polls get a submit button; AlertDialog.Builder holds one positive button, so
				// this replaces any the helper set.
				alertDialogBuilder.setPositiveButton(R.string.alert_dialog_submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
						ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
						ArrayList<SurveyAnswer> aBucket = surveyAnswers[questionPosition];
						boolean answerChosen = false;
						// The question counts as answered when any answer in its bucket is flagged
						// selected, and entries that throw are skipped. For example, a bucket of
						// three with only the second selected is submitted, while one with none
						// selected shows the toast.
						for (int j = 0; j < aBucket.size(); j++) {
							try {
								if (aBucket.get(j).selected) {
									answerChosen = true;
								}
							} catch (Exception e) {
							}
						}
						if (answerChosen) {
							mSurveyQuestionCursorAdapter.selectedSurveyAnswers = surveyAnswers;
							dismissDialog(id);
							runOnUiThread(confirmPollSubmit(questionPosition));
						} else {
							runOnUiThread(invalidPollSubmission);
						}
					}
				});

			}
			dialog = alertDialogBuilder.create();
		}
		return dialog;

	}
	
	/**
	 * Wraps submitSurvey for one poll question so it can be passed to runOnUiThread; a
	 * non-negative position makes submitSurvey send just that question.
	 */
	private Runnable confirmPollSubmit(final int questionPosition) {
		return new Runnable() {
			public void run() {
				submitSurvey(questionPosition);
			}
		};
	}
	
	/**
	 * Shown when a poll is submitted without an answer; the question is not sent.
	 */
	private Runnable invalidPollSubmission = new Runnable() {
		public void run() {
			TextUtility.showToast(SurveyDetailsActivity.this, TextUtility.getTextFromResource(SurveyDetailsActivity.this, R.string.Survey_pollQuestionMustHaveAnswer));
		}
	};

	@Override
	public void failedToSendSurveyResponses(String errorMessage) {
		// Posts the failure dialog through runOnUiThread so this callback can be called from any
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				showDialog(DIALOG_SUBMIT_FAIL);
			}
		});
	}

	/**
	 * After the survey response has been uploaded. This method is called to
	 * record the completion and show a confirmation message.
	 */
	@Override
	public void finishedSendingSurveyResponses(final String message) {
		
		// Closes the progress dialog shown when the send started.
		dismissDialog(DIALOG_SUBMIT_PROGRESS);

		try {
			if (isPoll) {
				// A completed poll is stored per question, with session, question and attendee,
				// and the current time in milliseconds as its id; clearing
				// mCurrentPollSurveyQuestion afterwards ends that send.
				CompletedPoll cp = new CompletedPoll();
				cp.setValue("surveySessionId", mDetailObject.getString("surveySessionId"));
				cp.setValue("surveyQuestionId", mCurrentPollSurveyQuestion.getString("surveyQuestionId"));
				cp.setValue("completedPollId", DateTimeExtensions.getCurrentTimeMillis());
				cp.setValue("attendeeId", User.getUserAttendeeId());
				cp.save();
				mCurrentPollSurveyQuestion = null;
				runOnUiThread(new Runnable() {
					public void run() {
						mSurveyQuestionCursorAdapter.notifyDataSetChanged();						
					}
				});
			} else {
				// Mark this survey session as completed.
				CompletedSurvey cs = new CompletedSurvey();
				cs.setValue("completedSurveyId", DateTimeExtensions.getCurrentTimeMillis());
				cs.setValue("surveySessionId", mDetailObject.getString("surveySessionId"));
				cs.setValue("attendeeId", User.getUserAttendeeId());
				cs.save();
			}

		} catch (Exception e) {
			// A failure to save the completion record is only printed; the user still sees the
			// toast below.
			e.printStackTrace();
	   }

		runOnUiThread(new Runnable() {
			public void run() {
				// An empty server message falls back to the built-in thank-you text.
				if (TextUtils.isEmpty(message)) {
					TextUtility.showToast(SurveyDetailsActivity.this, getResources().getString(R.string.Survey_thankYouMessage));
				} else {
					TextUtility.showToast(SurveyDetailsActivity.this, message);
				}
				// Polls redraw so the row reflects the completed question; surveys close the
				// screen.
				if (isPoll) {
					mSurveyQuestionCursorAdapter.notifyDataSetChanged();						
				} else {
					finish();
				}

			}
		});

	}
	
	/**
	 * When the user clicks the submit button, the responses should be sent to
	 * the backend. First, make sure the user has answered every question. Call
	 * prepareSurvey to create a JSONArray. Lastly, send the data to the backend.
	 * 
	 */
	@Override
	public void submitSurvey(int questionPosition) {

		// body stays null when preparation fails, and then nothing is sent.
		JSONArray body = null;
		// A negative position means the whole survey: prepareSurvey walks the question cursor, and
		// an exception from it shows the incomplete warning instead of sending.
		if (questionPosition < 0) {
			try {
				body = mFactory.prepareSurvey(mSurveyQuestionCursorAdapter.getCursor());
				reportAnalytics("SurveySubmit", mDetailObject.getObjectId());				
			} catch (Exception e) {
				showDialog(DIALOG_SUBMIT_INCOMPLETE_WARNING);
			}
		} else {
			// Otherwise the position names one poll question, read from the adapter's cursor at
			// that row and kept for finishedSendingSurveyResponses.
			Cursor c = mSurveyQuestionCursorAdapter.getCursor();
			mCurrentPollSurveyQuestion = new SurveyQuestion(c, questionPosition);
			body = mFactory.preparePoll(mCurrentPollSurveyQuestion, questionPosition);
			reportAnalytics("SurveySubmit", mDetailObject.getObjectId(), mCurrentPollSurveyQuestion.getObjectId());
			reportAnalytics("SurveyQuestionsListingView", mDetailObject.getObjectId());
		}

		/*
		 * if body != null then we can continue. The responses were prepared
		 * successfully.
		 */
		if (body != null) {
			final JSONArray submitBody = body;
			// Polls send at once behind a progress dialog using the session's object id; surveys
			// first ask for confirmation and then send with the session's surveySessionId value.
			if (isPoll) {
				showDialog(DIALOG_SUBMIT_PROGRESS);
				// A fresh factory does the send and reports back to this activity; the answers
				// travel in submitBody.
				SurveyFactory factory = SurveyFactory.defaultFactory(this, this);
				factory.submitSurvey(mDetailObject.getObjectId(), submitBody);
			} else {
				AlertDialog.Builder builder = ActivityUtility.getAlertDialogBuilder(this);
				builder.setMessage(TextUtility.getTextFromResource(SurveyDetailsActivity.this, R.string.Survey_readyToSubmitMessage)).setCancelable(false)
						.setTitle("Confirm").setPositiveButton("Submit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showDialog(DIALOG_SUBMIT_PROGRESS);
								SurveyFactory factory = SurveyFactory.defaultFactory(SurveyDetailsActivity.this, SurveyDetailsActivity.this);
								factory.submitSurvey(mDetailObject.getString("surveySessionId"), submitBody);
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	private void populateAllSavedAnswers() {

		// Restores earlier answers for every question of a survey when the screen opens; polls
		// skip this and start empty.
		if (!isPoll) {
			Cursor mCursor = SurveyQuestion.getSurveyQuestionsBySurveyId(mSurvey.getString("surveyId"));
			mCursor.moveToFirst();
			SurveyQuestion surveyQuestion;
			for (int q = 0; q < mCursor.getCount(); q++) {
				// Each question gets its factory bucket at index q, the same index the list and
				// dialogs use, and a fresh bundle that setSavedAnswers reads to pick the restore
				// path.
				surveyQuestion = new SurveyQuestion(mCursor, q);
				String questionType = surveyQuestion.getString("type");
				String surveyQuestionId = surveyQuestion.getString("surveyQuestionId");
				mFactory.populateSurveyAnswersForSurveyQuestionId(surveyQuestionId, q);
				questionSelectionBundle = new Bundle();
				questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, q);

				// If this is a MultiChoice question
				if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {

					// Get the bucket
					ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
					// Get the answer choices from the DralaTix dataLayer

					ArrayList<SurveyAnswer> aBucket = surveyAnswers[q];
					// Choice titles are collected in bucket order; a null entry leaves a null
					// title.
					String[] choices = new String[aBucket.size()];

					for (int i = 0; i < aBucket.size(); i++) {
						answer = aBucket.get(i);
						if (answer != null) {
							// The choices of a multiple choice question are
							// String[].
							choices[i] = answer.getString("title");
						}
					}

					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, true);
					questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
					questionSelectionBundle.putStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES, choices);

					setSavedAnswers(q);

					// Else if this is a SingleChoice question
				} else if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
					questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);

					setSavedAnswers(q);

					// else, this must be an OpenEnded question
				} else {
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, true);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
					questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
					// Get the bucket
					ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
					// Get the current open ended answer
					ArrayList<SurveyAnswer> aBucket = surveyAnswers[q];

					// The previous comment, when the bucket has one, is copied into the bundle; an
					// empty bucket throws on get(0), and an empty comment is used instead.
					if (aBucket != null) {
						try {
							SurveyAnswer anAnswer = aBucket.get(0);
							questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, q);
							questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, anAnswer.response);
						} catch (Exception e) {
							// We'll put an empty string
							questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, "");
						}

					}

					setSavedAnswers(q);

				}
			}
			// The cursor is closed once all buckets are filled, and the adapter redraws with the
			// restored answers.
			mCursor.close();
			mSurveyQuestionCursorAdapter.notifyDataSetChanged();
		}
	}

	private void setSavedAnswers(final int position) {
		// Reads the stored response for this session, question and current attendee and loads it
		// into the factory by the type flags in questionSelectionBundle, which the caller must set
		// first.
		if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED)) {
			int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
			String questionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
			String openEndedAnswer = new SurveyResponse(mDetailObject.getObjectId(), questionId, User.getUserAttendeeId()).getString("answer");
			mFactory.setOpenEndedAnswer(questionPosition, openEndedAnswer);
			mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
		} else if (questionSelectionBundle.getBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE)) {
			int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
			String questionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
			SurveyResponse response = new SurveyResponse(mDetailObject.getObjectId(), questionId, User.getUserAttendeeId());
			// Check box answers are restored only when a response exists; surveyAnswerId holds
			// comma-separated ids, so "12,15" selects the answers with ids 12 and 15.
			if (response.exists()) {
				String[] responseArray = response.getString("surveyAnswerId").split(",");
				mFactory.setSelectedAnswer(questionPosition, responseArray);
				mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
			}
		} else {
			int questionPosition = questionSelectionBundle.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION);
			String questionId = questionSelectionBundle.getString(QMBundleKeys.SURVEY_QUESTION_ID);
			String whichAnswer = new SurveyResponse(mDetailObject.getObjectId(), questionId, User.getUserAttendeeId()).getString("surveyAnswerId");
			// A single-choice question keeps only the first id: "12,15" becomes "12", while "12"
			// stays as is.
			if (whichAnswer.indexOf(",") > -1) {
				whichAnswer = whichAnswer.substring(0, whichAnswer.indexOf(","));
			}
			mFactory.setSingleChoiceAnswer(questionPosition, whichAnswer);
			mSurveyQuestionCursorAdapter.selectedSurveyAnswers = mFactory.getSurveyAnswers();
		}
	}

	private AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {

			// _id is the row id of the tapped question, used to load it; position is its index in
			// the list and among the factory's buckets.
			SurveyQuestion surveyQuestion = new SurveyQuestion(_id);

			String questionType = surveyQuestion.getString("type");
			String surveyQuestionId = surveyQuestion.getString("surveyQuestionId");
			// The bucket for this position is loaded before the dialog reads it.
			mFactory.populateSurveyAnswersForSurveyQuestionId(surveyQuestionId, position);
			
			questionSelectionBundle = new Bundle();

			questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);
			
			/*is the type is poll ensure we have not already completed the survey for that question
			 * If we have completed the questions for the survey, the list row view will indicate as much.
			 * */
			
			if (!isPoll || !((SurveySession)mDetailObject).isCompleted(surveyQuestionId)) {
				// If this is a MultiChoice question

				if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {

					// Get the bucket
					ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
					// Get the answer choices from the DralaTix dataLayer
					ArrayList<SurveyAnswer> aBucket = surveyAnswers[position];
					// Labels follow bucket order, so the index a check box reports matches the
					// bucket index passed to setSelectedAnswer.
					String[] choices = new String[aBucket.size()];

					for (int i = 0; i < aBucket.size(); i++) {
						answer = aBucket.get(i);
						if (answer != null) {
							// The choices of a multiple choice question are
							// String[].
							choices[i] = answer.getString("title");
						}
					}

					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, true);
					questionSelectionBundle.putStringArray(QMBundleKeys.SURVEY_ANSWER_CHOICES, choices);

					// Now we'll call showDialog and a
					// MultipleChoiceDialog will be created.

					showDialog(position);

					// Else if this is a SingleChoice question
				} else if (questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.RADIO_BUTTONS.toString())) {
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, false);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
					questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
					// showDialog takes the list position as the dialog id, which onCreateDialog
					// treats as a question dialog.
					showDialog(position);
					// else, this must be an OpenEnded question
				} else {
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_QUESTION_IS_OPEN_ENDED, true);
					questionSelectionBundle.putBoolean(QMBundleKeys.SURVEY_ALLOW_MULTIPLE, false);
					questionSelectionBundle.putString(QMBundleKeys.SURVEY_QUESTION_ID, surveyQuestionId);
					// Get the bucket
					ArrayList<SurveyAnswer>[] surveyAnswers = mFactory.getSurveyAnswers();
					// Get the current open ended answer
					ArrayList<SurveyAnswer> aBucket = surveyAnswers[position];

					// As when restoring, an empty bucket falls back to an empty comment.
					if (aBucket != null) {
						try {
							SurveyAnswer anAnswer = aBucket.get(0);
							questionSelectionBundle.putInt(QMBundleKeys.SURVEY_QUESTION_POSITION, position);
							questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, anAnswer.response);
						} catch (Exception e) {
							// We'll put an empty string
							questionSelectionBundle.putString(QMBundleKeys.SURVEY_OPEN_QUESTION_COMMENT, "");
						}

					}
					showDialog(position);
				}
				// This analytic is reported only when the dialog with the
				// answer choices or the open ended answer is shown.
				reportAnalytics("SurveyQuestionDetailsView", mDetailObject.getObjectId(), surveyQuestion.getObjectId());
				surveyQuestion.invalidate();
			}

		}
	};

	// Close the cursors
	@Override
	public void onDestroy() {

		// Releases the last answer model read while building choice lists before the parent shuts
		// down.
		if (answer != null) {
			answer.invalidate();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Caches only on the first key-down of a back press; held-key repeats are ignored, and the
		// parent still handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			cacheAnswersLocally();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void cacheAnswersLocally() {

		// Saves the factory's answers under this session's surveySessionId, with the adapter's
		// question cursor to match buckets to questions.
		mFactory.saveSurveyAnswers(mDetailObject.getString("surveySessionId"), mSurveyQuestionCursorAdapter.getCursor());
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

}
