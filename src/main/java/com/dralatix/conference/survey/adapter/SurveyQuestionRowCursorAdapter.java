/*
 * Binds each question row to its title and a summary line. A poll question that the session
 * already marks completed shows the sent label on a light gray background. Any other question
 * shows its chosen answers, taken from the public selectedSurveyAnswers array indexed by cursor
 * position. Callers fill that array and call setSurveyIsPoll before rows are bound.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * The questions of a survey session: each row shows the question and the answers chosen so far
 * (selectedSurveyAnswers holds them by question position). In a poll, a question already sent
 * shows as such.
 */
public class SurveyQuestionRowCursorAdapter extends QMCursorAdapter {

	/**
	 * This array is indexed by the question's position in the cursor. If it is null or too short,
	 * or holds a null bucket, the answer shows as empty.
	 */
	public ArrayList<SurveyAnswer>[] selectedSurveyAnswers;
	private final SurveySession mSession;
	private boolean mSurveyIsPoll;

	public SurveyQuestionRowCursorAdapter(Context context, Cursor cursor, int layout, SurveySession session) {
		super(context, cursor, layout, false);
		mSession = session;
	}

	public void setSurveyIsPoll(boolean isPoll) {
		mSurveyIsPoll = isPoll;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		SurveyQuestion question = new SurveyQuestion(cursor, cursor.getPosition());
		TextUtility.setText((TextView) view.findViewById(R.id.rowTitle), question.getString("title"));
		String answer;
		if (mSurveyIsPoll && mSession.isCompleted(question.getString("surveyQuestionId"))) {
			answer = context.getString(R.string.survey_answer_sent);
			// Both branches set the background, so a recycled row never keeps the gray of a sent
			// question.
			view.setBackgroundColor(Color.LTGRAY);
		} else {
			answer = getChosenAnswers(cursor.getPosition(), question.getString("type"));
			view.setBackgroundResource(R.drawable.list_row_selector);
		}
		TextUtility.setText((TextView) view.findViewById(R.id.rowSubtitle), answer);
	}

	/** The open-ended text, or the titles of the chosen answers, of the question at a position. */
	private String getChosenAnswers(int position, String type) {
		if (selectedSurveyAnswers == null || position >= selectedSurveyAnswers.length || selectedSurveyAnswers[position] == null) {
			return "";
		}
		ArrayList<SurveyAnswer> bucket = selectedSurveyAnswers[position];
		if (SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString().equals(type)) {
			// An open-ended question shows the first entry's response text, or nothing when the
			// bucket is empty or the response is null.
			return bucket.isEmpty() || bucket.get(0).response == null ? "" : bucket.get(0).response;
		}
		ArrayList<String> titles = new ArrayList<String>();
		for (SurveyAnswer answer : bucket) {
			if (answer.selected) {
				titles.add(answer.getString("title"));
			}
		}
		// Other question types list the titles of the selected answers in bucket order: for
		// example, selected Yes and Maybe give "Yes, Maybe". With nothing selected, the result is
		// an empty string.
		return TextUtils.join(", ", titles);
	}
}
