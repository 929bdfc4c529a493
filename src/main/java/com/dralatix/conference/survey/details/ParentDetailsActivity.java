/*
 * Loads the survey session named by the ID extra, and its survey, in onCreate. It then lists the
 * survey's questions through SurveyQuestionRowCursorAdapter and builds the submit button and the
 * answer dialogs for single- and multiple-choice questions. Both dialog builders read the earlier
 * choices from the SurveyFactory's answer array at the question's position, the same position that
 * indexes the list rows. Subclasses implement submitSurvey, which the button calls with -1 to send
 * every answer.
 */
package com.dralatix.conference.survey.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.survey.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

/**
 * The questions of the survey session whose row id is the "ID" extra, with a submit button and
 * the answer dialogs of choice questions; subclasses send the answers.
 */
public abstract class ParentDetailsActivity extends QMListActivity {

	protected ActiveRecord mDetailObject;
	protected Survey mSurvey;
	protected Button mSubmitButton;
	private SurveyQuestionRowCursorAdapter mQuestionAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailObject = new SurveySession(getIntent().getLongExtra("ID", 0));
		// The survey is looked up by the session's SurveyId, so mDetailObject must be loaded
		// first.
		mSurvey = new Survey(mDetailObject.getString(SurveySession.SurveyId));
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mSubmitButton = new Button(this);
		mSubmitButton.setText(R.string.alert_dialog_submit);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitSurvey(-1);
			}
		});
	}

	/** Sends the answers: all of them (position -1) or those of the question at a position. */
	public abstract void submitSurvey(int questionPosition);

	/** Lists the survey's questions, in the order the answer buckets follow. */
	@Override
	protected void bindListViewContents(int rowLayout) {
		Cursor questions = SurveyQuestion.getSurveyQuestionsBySurveyId(mSurvey.getString(Survey.SurveyId));
		manageCursor(questions, "SurveyQuestions");
		// The adapter also receives the session, so that poll questions already completed can be
		// marked as sent.
		mQuestionAdapter = new SurveyQuestionRowCursorAdapter(this, questions, rowLayout, (SurveySession) mDetailObject);
		mListView.setAdapter(mQuestionAdapter);
	}

	protected SurveyQuestionRowCursorAdapter getQuestionCursorAdapter() {
		return mQuestionAdapter;
	}

	/** A dialog that picks one of the answers, the one chosen before being checked. */
	protected AlertDialog.Builder prepareSingleChoiceDialog(SurveyFactory factory, Bundle question, String title, Cursor answers,
			DialogInterface.OnClickListener onChoice, DialogInterface.OnClickListener onCancel) {
		// The bucket is the factory's answer list at the position stored in the question bundle. A
		// null bucket leaves nothing checked.
		ArrayList<SurveyAnswer> bucket = factory.getSurveyAnswers()[question.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION)];
		int checked = -1;
		// If several answers are marked selected, the last one wins. With none selected, -1 leaves
		// every item unchecked.
		for (int i = 0; bucket != null && i < bucket.size(); i++) {
			if (bucket.get(i).selected) {
				checked = i;
			}
		}
		// Items come from the title column of the answers cursor, so the bucket order must match
		// the cursor's row order for the right item to be checked.
		return ActivityUtility.getAlertDialogBuilder(this).setTitle(title)
				.setSingleChoiceItems(answers, checked, "title", onChoice)
				.setNegativeButton(R.string.button_cancel, onCancel);
	}

	/** A dialog that picks any of the choices, those chosen before being checked. */
	protected AlertDialog.Builder prepareMultipleChoiceDialogWithSurveyAnswers(SurveyFactory factory, Bundle question, String title,
			String[] choices, DialogInterface.OnMultiChoiceClickListener onChoice, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		ArrayList<SurveyAnswer> bucket = factory.getSurveyAnswers()[question.getInt(QMBundleKeys.SURVEY_QUESTION_POSITION)];
		boolean[] checked = new boolean[choices.length];
		// Selected flags are copied by index and stop at the shorter of choices and bucket. For
		// example, three choices and a two-answer bucket leave the third choice unchecked.
		for (int i = 0; bucket != null && i < choices.length && i < bucket.size(); i++) {
			checked[i] = bucket.get(i).selected;
		}
		return ActivityUtility.getAlertDialogBuilder(this).setTitle(title)
				.setMultiChoiceItems(choices, checked, onChoice)
				.setPositiveButton(R.string.button_ok, onOk)
				.setNegativeButton(R.string.button_cancel, onCancel);
	}
}
