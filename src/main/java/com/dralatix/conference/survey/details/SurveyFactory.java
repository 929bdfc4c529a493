/*
 * Keeps one shared factory that holds the answer state for the survey currently being filled in,
 * plus helpers that turn session cursors into display lists. The caller first calls
 * prepareSurveyAnswers to size one answer bucket per question position. It then fills buckets with
 * populateSurveyAnswersForSurveyQuestionId and records choices with the set methods. prepareSurvey
 * or preparePoll turn the buckets into JSON pairs, saveSurveyAnswers writes them locally, and
 * submitSurvey sends them and reports back through the callback.
 */
package com.dralatix.conference.survey.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveyQuestionsSurvey;
import com.dralatix.quickstart.model.SurveyResponse;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;

public class SurveyFactory {
	
	private final static String TAG = SurveyFactory.class.getSimpleName();
	
	/**
	 * Receives the outcome of submitSurvey; an empty error string in
	 * finishedSendingSurveyResponses means the server accepted the responses.
	 */
	public interface SurveyFactoryCallback {
		public void finishedSendingSurveyResponses(String error);
		public void failedToSendSurveyResponses(String error);
	}
	
	public static enum SURVEYS_CATEGORY {
		
		all_survey,  
		all_poll,  
		general_survey, 
		general_poll,  
		session_survey, 
		session_poll;
		
		/**
		 * Matching is exact and case-sensitive; null, empty or unknown text all map to all_survey,
		 * so "sessionpoll" gives all_survey, not session_poll.
		 */
		public static SURVEYS_CATEGORY getType(String type) {
			return
				(TextUtils.isEmpty(type))
					?all_survey
					:(type.equals("allSurvey"))
						?all_survey
						:(type.equals("allPoll"))
							?all_poll
							:(type.equals("generalSurvey"))
								?general_survey
								:(type.equals("sessionSurvey"))
									?session_survey
									:(type.equals("generalPoll"))
										?general_poll
										:(type.equals("sessionPoll"))
											?session_poll
											:all_survey;
		}
		
	}
	
	/**
	 * Single instance shared by every caller, so answer buckets survive from one screen to the
	 * next until prepareSurveyAnswers replaces them.
	 */
	private static SurveyFactory mFactory;
	private static boolean cachesUserData = true;
	private SurveyFactoryCallback mCallback;
	private Context mContext;
	/**
	 * Indexed by question position: slot i holds the answer rows of the question on row i of the
	 * survey's question cursor.
	 */
	private ArrayList<SurveyAnswer>[] mSurveyAnswers;
	private ArrayList<SurveyQuestion>[] mSurveyQuestions;
	private Hashtable<String, SurveyQuestion[]> mSurveySessionSurveyQuestions;
	private Hashtable<String, SurveyAnswer[]> mSurveyQuestionSurveyAnswers;
	/**
	 * Set by prepareSurveyAnswers and used as the survey key when prepareSurvey checks whether a
	 * question is required.
	 */
	private String surveyTemplateId = "";
	
	private SurveyFactory() {
		
	}

	/**
	 * Each call replaces the callback and context on the shared instance, so the caller that asked
	 * most recently receives the submit results.
	 */
	public static SurveyFactory defaultFactory(Context context, SurveyFactoryCallback cb) {
		if(mFactory == null) {
			mFactory = new SurveyFactory();
		}
		
		mFactory.mCallback = cb;
		mFactory.mContext= context;
		
		return mFactory;
	}
	
	public SurveyAnswer[] getSurveyAnswersForQuestion(String surveyQuestionId) {
		return null;
	}
	
	public SurveyQuestion[] getSurveyQuestionsForSurvey(String surveyId) {
		return null;
	}
	
	public void setSurveyAnswerForQuestion(String surveyQuestionId, String response) {
		
	}
	
	/**
	 * Sessions tied to an event are kept only if that event exists and is active; sessions with no
	 * eventId are always kept.
	 */
	public final ArrayList<Object> getSurveyInfo (Cursor cursor) {
		ArrayList<SurveySession> objs = SurveySession.getSurveySessions(cursor);
		ArrayList<Object> surveyInfo = new ArrayList<Object>();
		
		for(int i = 0; i < objs.size(); i++) {
			SurveySession aSession = objs.get(i);

			String eventId = aSession.getString("eventId");
			if(!TextUtils.isEmpty(eventId)) {
				Event qEvent = new Event(eventId);
				if(qEvent.exists() && qEvent.isActive()) {
					surveyInfo.add(aSession);
				}
			} else {
				surveyInfo.add(aSession);
			}
		}
		
		return surveyInfo;
	}
	
	/**
	 * Appends sessions and headers to original, or to a new list if original is null; returns
	 * null, not the partial list, when the cursor lacks an eventId column.
	 */
	public final ArrayList<Object> getSurveySessionsAndHeadersArray(Cursor cursor, ArrayList<Object> original, String header){
		
		if(original == null)
			original = new ArrayList<Object>();
		try{
			original.addAll(SurveySession.getSurveySessionsAndHeaders(cursor, header));
		}catch (NoSuchFieldException e) {
			e.printStackTrace();
			Log.e(TAG, "Fatal error - No \"eventId\" found in the cursor.");
			return null;
		}
		return original;
	}
	
	/**
	 * Copies the slice [start, end) of an already-built header and session list into original,
	 * filtering out sessions whose event is missing or inactive. end is clamped to the list size,
	 * so asking for 0 to 50 of a 30-item list copies 30 items.
	 */
	public final ArrayList<Object> getSurveyInfo (ArrayList<Object> headersAndSessions, ArrayList<Object> original, int start, int end) {
		
		if(original == null)
			original = new ArrayList<Object>();
		
		if(headersAndSessions != null){
			if(end > headersAndSessions.size()){
				end = headersAndSessions.size();
			}
			
		  // When start is 2 or more and the item just before the slice is a Header, that header is
		  // added first, so the page opens under its heading.
		  if((start - 1 > 0) && (start - 1 < headersAndSessions.size())){
			if(Header.class.isInstance(headersAndSessions.get(start - 1))){
				original.add(headersAndSessions.get(start - 1));
			}
		  }	
	  
		  for(int i = start; i < end; i++) {
			  if(Header.class.isInstance(headersAndSessions.get(i))){
				  original.add(headersAndSessions.get(i));
			  }else{
				  SurveySession aSession = (SurveySession) headersAndSessions.get(i);
		
					String eventId = aSession.getString("eventId");
					if(!TextUtils.isEmpty(eventId)) {
						Event qEvent = new Event(eventId);
						if(qEvent.exists() && qEvent.isActive()) {
							original.add(aSession);
						}
					} else {
						original.add(aSession);
					}
			  } 
		  }
	  
		   // Drops a trailing Header so a page never ends with a heading that has no sessions
		   // under it; only the last item is checked.
		   int surveyInfoSize = original.size();
		   if(!original.isEmpty() && (original.get(surveyInfoSize - 1 ) instanceof Header)){
			  original.remove(surveyInfoSize - 1);
		   }
		}
		return original;
	}
	
	public final ArrayList<Object> getSurveyInfo (Cursor cursor, ArrayList<Object> original){
		return getSurveyInfo(cursor, original, "");
	}
	
	/**
	 * Appends to the caller's list when one is given, and returns that same list. A null return
	 * means the cursor had no eventId column, so callers must check for null.
	 */
	public final ArrayList<Object> getSurveyInfo (Cursor cursor, ArrayList<Object> original, String header) {
		
		ArrayList<Object> objs = null;
		
		try{
			objs = SurveySession.getSurveySessionsAndHeaders(cursor, header);
		}catch (NoSuchFieldException e) {
			e.printStackTrace();
			Log.e(TAG, "Fatal error - No \"eventId\" found in the cursor.");
			return null;
		}
		
		ArrayList<Object> surveyInfo = new ArrayList<Object>();
		if(original != null) {
			surveyInfo = original;
		}
		
		for(int i = 0; i < objs.size(); i++) {
			
			if(Header.class.isInstance(objs.get(i))){
				surveyInfo.add(objs.get(i));
			}else{
			
			SurveySession aSession = (SurveySession) objs.get(i);

				String eventId = aSession.getString("eventId");
				if(!TextUtils.isEmpty(eventId)) {
					Event qEvent = new Event(eventId);
					if(qEvent.exists() && qEvent.isActive()) {
						surveyInfo.add(aSession);
					}
				} else {
					surveyInfo.add(aSession);
				}
			}
		}
		
		/* Ensure that the last item in the list is not a header */
			int surveyInfoSize = surveyInfo.size();
			if(!surveyInfo.isEmpty() && (surveyInfo.get(surveyInfoSize - 1 ) instanceof Header)){
				surveyInfo.remove(surveyInfoSize - 1);
			}
			
		return surveyInfo;
	}
	
	@SuppressWarnings("unchecked")
	public final void prepareSurveyAnswers(String surveyId) {
		
		// The number of question rows fixes the bucket array size. Buckets start as null until
		// they are populated or set.
		Cursor cursor = SurveyQuestion.getSurveyQuestionsBySurveyId(surveyId);
		mSurveyAnswers = new ArrayList[cursor.getCount()];
		
		surveyTemplateId = surveyId;
		cursor.close();
	}

	/**
	 * A slot that already holds a bucket is left untouched, so calling this again for the same
	 * position keeps earlier selections instead of reloading fresh rows.
	 */
	public void populateSurveyAnswersForSurveyQuestionId(String surveyQuestionId, int position) {
		
		Cursor surveyAnswerCursor = SurveyAnswer.getSurveyAnswerBySurveyQuestionId(surveyQuestionId);
		surveyAnswerCursor.moveToFirst();
		
		if(mSurveyAnswers[position] == null) {
			ArrayList<SurveyAnswer> aBucket = new ArrayList<SurveyAnswer>();
			int size = surveyAnswerCursor.getCount();
			for(int i = 0; i < size; i++) {
				surveyAnswerCursor.moveToPosition(i);
				
				SurveyAnswer anAnswer = new SurveyAnswer(surveyAnswerCursor);
				aBucket.add(anAnswer);
			}
			
			mSurveyAnswers[position] = aBucket;
		}
		surveyAnswerCursor.close();
	}
	
	/**
	 * A question with no answer rows gets a blank SurveyAnswer placeholder, so the comment always
	 * lives in element 0 of its bucket.
	 */
	public void setOpenEndedAnswer(int questionPosition, String comment){
		
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		if(aBucket == null) {
			aBucket = new ArrayList<SurveyAnswer>();
			mSurveyAnswers[questionPosition] = aBucket;
		}

		if(aBucket.size() == 0){
			SurveyAnswer answer = new SurveyAnswer();
			aBucket.add(answer);
		}
		
		aBucket.get(0).response = comment;
	}
	
	/**
	 * A null bucket or an out-of-range button index is silently ignored by the empty catch.
	 */
	public void setSelectedAnswer(int questionPosition, int whichButton, boolean flag) {
		
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		try {
			aBucket.get(whichButton).selected = flag;
		} catch (Exception e) { }
	}
	
	/**
	 * Marks every answer whose id appears in savedResponseArray, for restoring a saved
	 * multi-choice state. Answers not listed are left as they were, not cleared.
	 */
	public void setSelectedAnswer(int questionPosition, String[] savedResponseArray){
		
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		
		for(int i=0; i<aBucket.size();i++){
			for(int j= 0; j<savedResponseArray.length;j++){
				try{
					if(aBucket.get(i).getString("surveyAnswerId").equals(savedResponseArray[j])){
						aBucket.get(i).selected = true; 
					}
				}catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Leaves exactly one answer selected when whichButton is in range. An out-of-range index
	 * clears every answer in the bucket.
	 */
	public void setSingleChoiceAnswer(int questionPosition, int whichButton) {
		
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		
		for(int i=0; i<aBucket.size();i++){
			try {
				if(i == whichButton){
					aBucket.get(i).selected = true; 
				}else{
					aBucket.get(i).selected = false;	
				}
				
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}
	
	public void setSingleChoiceAnswer(int questionPosition, String whichAnswer){
		
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		
		for(int i=0; i<aBucket.size();i++){
			try{
				if(aBucket.get(i).getString("surveyAnswerId").equals(whichAnswer)){
					aBucket.get(i).selected = true; 
				}else{
					aBucket.get(i).selected = false;	
				}
				
			}catch (Exception e) { 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the live array, so changes made by the caller change the factory's state.
	 */
	public ArrayList<SurveyAnswer>[] getSurveyAnswers() {
		return mSurveyAnswers;
	}
	
	@SuppressWarnings("unused")
	private void cacheSurveyResponse(String surveyQuestionId, String surveyAnswerId, String response) {
		if(TextUtils.isEmpty(surveyAnswerId + response)) {
		}
	}
	
	/**
	 * questionCursor must list questions in the same order used to fill the buckets, because row i
	 * is paired with bucket i.
	 */
	protected JSONArray prepareSurvey(Cursor questionCursor) throws Exception {
		
		//Number of questions
		int numberOfQuestions = mSurveyAnswers.length;
		JSONArray result = new JSONArray();
		
		
		for(int i = 0; i < numberOfQuestions; i++) {
			questionCursor.moveToPosition(i);
			SurveyQuestion sQuestion = new SurveyQuestion(questionCursor);
			
			String questionType = sQuestion.getString("type");
			String questionId = sQuestion.getString("surveyQuestionId");
			
            try{
            	//Retrieve ith bucket of answers
    			ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[i];
    			int numberOfAnswers = aBucket.size();



    			// Open-ended answers must contain non-blank text. For position 2, an empty comment
    			// produces the message "Question #3 is incomplete."
    			if(questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
    				JSONArray questionResponse = new JSONArray();
    				questionResponse.put(questionId);
    				SurveyAnswer anAnswer = aBucket.get(0);
    				if(TextUtils.isEmpty(anAnswer.response) || TextUtils.isEmpty(anAnswer.response.trim())) {
    					throw new Exception("Question #" + (i+1) + " is incomplete.");
    				}
    				questionResponse.put(anAnswer.response);
    				result.put(questionResponse);
    			} else {
    				// Each selected choice becomes its own [questionId, surveyAnswerId] pair, so
    				// two ticked boxes add two entries to the result.
    				boolean isAnswered = false;
    				for(int j = 0; j < numberOfAnswers; j++) {
    					SurveyAnswer anAnswer = aBucket.get(j);
    					if(anAnswer.selected) {
    						JSONArray questionResponse = new JSONArray();
    						questionResponse.put(questionId);
    						questionResponse.put(anAnswer.getString("surveyAnswerId"));
    						result.put(questionResponse);
    						isAnswered = true;
    					}
    				}
    				if(SurveyQuestionsSurvey.isRequired(questionId, surveyTemplateId) && !isAnswered){
    					throw new Exception();
    				}
    			}   
            }catch (Exception e) {
            	// Any failure, including a null or empty bucket, aborts the whole survey only for
            	// a required question; an optional question is skipped and the loop continues.
            	if(SurveyQuestionsSurvey.isRequired(questionId, surveyTemplateId)){
            		throw e;
            	}
            }
		}
		return result;
	}
	
	/**
	 * Builds pairs for a single question at the given bucket position with no required check. An
	 * open-ended answer is sent even when its text is empty.
	 */
	protected JSONArray preparePoll(SurveyQuestion surveyQuestion,int questionPosition) {
		
		
		JSONArray result = new JSONArray();
		
		String questionType = surveyQuestion.getString("type");
		String questionId = surveyQuestion.getString("surveyQuestionId");
		
		//Retrieve the bucket of answers for this question
		ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[questionPosition];
		int numberOfAnswers = aBucket.size();



		if(questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
			JSONArray questionResponse = new JSONArray();
			questionResponse.put(questionId);
			SurveyAnswer anAnswer = aBucket.get(0);
			questionResponse.put(anAnswer.response);
			result.put(questionResponse);
		} else {

			for(int j = 0; j < numberOfAnswers; j++) {
				SurveyAnswer anAnswer = aBucket.get(j);
				if(anAnswer.selected) {
					JSONArray questionResponse = new JSONArray();
					questionResponse.put(questionId);
					questionResponse.put(anAnswer.getString("surveyAnswerId"));
					result.put(questionResponse);
				}
			}
		}
		return result;
	}
	
	/**
	 * Buckets that were never filled are null and are skipped. Save errors are printed, and the
	 * loop moves on to the next question.
	 */
	protected void saveSurveyAnswers(String surveySessionId, Cursor questionCursor) {

			for(int i = 0; i < mSurveyAnswers.length; i++) {
				questionCursor.moveToPosition(i);
				SurveyQuestion sQuestion = new SurveyQuestion(questionCursor);
				
				String questionType = sQuestion.getString("type");
				String questionId = sQuestion.getString("surveyQuestionId");
				
				
				//Retrieve ith bucket of answers
				ArrayList<SurveyAnswer> aBucket = mSurveyAnswers[i];
				
				if(aBucket != null){
					if(questionType.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.OPEN_ENDED.toString())) {
						// A question without answer rows that was left blank has an empty bucket.
						SurveyAnswer anAnswer = aBucket.isEmpty() ? new SurveyAnswer() : aBucket.get(0);
						if(!TextUtils.isEmpty(anAnswer.response) && !TextUtils.isEmpty(anAnswer.response.trim())) {
							// Looks up an existing response for this session, question and
							// attendee so that resubmitting overwrites it instead of adding a
							// second row.
							SurveyResponse response = new SurveyResponse(surveySessionId, questionId, User.getUserAttendeeId());
							
							if(!response.exists()){
								response = new SurveyResponse(); 	
								// The response id is the session id and the question id joined
								// directly; for example, "s1" and "q7" give "s1q7".
								response.setValue("surveyResponseId", surveySessionId + questionId);
								response.setValue("surveySessionId", surveySessionId);
								response.setValue("surveyQuestionId", questionId);
								response.setValue("attendeeId", User.getUserAttendeeId());
							}
							
							response.setValue("surveyAnswerId", anAnswer.getString("surveyAnswerId"));
							response.setValue("answer", anAnswer.response);
							
							if(response != null){
								try {
									response.save();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
						}
					} else {
						
						SurveyResponse response = null;
						String tempSelection = "";
						for(int j = 0; j < aBucket.size(); j++) {
							SurveyAnswer anAnswer = aBucket.get(j);
							if(anAnswer.selected) {
								// Selected ids are joined with a trailing comma, so choices a1 and
								// a3 are stored as "a1,a3,".
								tempSelection = tempSelection + anAnswer.getString("surveyAnswerId") + ",";
							}
						}
						
						if(!TextUtils.isEmpty(tempSelection)) {
							response = new SurveyResponse(surveySessionId, questionId, User.getUserAttendeeId());
							if(!response.exists()){
								response = new SurveyResponse();
									response.setValue("surveyResponseId", surveySessionId + questionId);
									response.setValue("surveySessionId", surveySessionId);
									response.setValue("surveyQuestionId", questionId);
									response.setValue("attendeeId", User.getUserAttendeeId());
							}
							
							response.setValue("surveyAnswerId", tempSelection);
							if(response != null){
								try {
									response.save();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
	}
	
	public void submitSurvey(String surveySessionId, JSONArray responses) {
		// Nothing is sent when there are no responses; the caller is told of failure with an empty
		// error string.
		if(responses != null && responses.length() != 0) {
			WebServiceCallback cb = new WebServiceCallback() {
				
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> objs, Bundle args) {
					mCallback.finishedSendingSurveyResponses("");
				}
				
				@Override
				public void webServiceFail(String error, Bundle args) {
					// When the args flag isCaching is true, the failure is reported as finished,
					// passing along the error text.
					if(args.getBoolean("isCaching")) {
						mCallback.finishedSendingSurveyResponses(error);
					} else {
						mCallback.failedToSendSurveyResponses(error);
					}
				}
			};
			
			JSONRPCWebService ws = new JSONRPCWebService(cb);
			SurveysModule.submitSurvey(ws, surveySessionId, responses);
			
		} else {
			mCallback.failedToSendSurveyResponses("");
		}
	}
}
