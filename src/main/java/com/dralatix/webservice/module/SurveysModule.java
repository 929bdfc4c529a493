/*
 * Builds the requests that post a comment on an event, submit survey answers and fetch survey
 * results, and records fetched results locally as completed polls and completed surveys. Public
 * starters create a module holding the values their request needs and pass it to WebService with a
 * method type. getRequestParams and handleResponse dispatch on that type. The two fetch replies
 * are parsed here, while replies to every other type go to the inherited handleResponse.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveyResponse;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveysModule extends WebServiceModule{
	
    private static final String TAG = SurveysModule.class.getSimpleName();
    
    /**
     * Set only by submitSurvey. The array goes into the request after the session id.
     */
    private String mSurveySessionId;
    private JSONArray mResponse;
    
    /**
     * Set only by submitPost, whose eventId becomes mObjectId and whose comment becomes mContent.
     */
    private String mObjectId;
    private String mContent;
    
    public static void submitPost(WebService webservice, String eventId, String comment){
    	webservice.requestAsynchronously(METHOD_TYPES.SUBMIT_POST, new SurveysModule(eventId, comment), true);
    }
    
    public static void submitSurvey(WebService webservice, String surveySessionId, JSONArray response){
    	webservice.requestAsynchronously(METHOD_TYPES.SUBMIT_SURVEY, new SurveysModule(surveySessionId, response), true);
    }
    
    public static void getSurveyResults(WebService webservice){
    	webservice.requestAsynchronously(METHOD_TYPES.GET_SURVEY_RESULTS, new SurveysModule(), true);
    }
    
    public static void getSurveyResultsSessionId(WebService webservice){
    	webservice.requestAsynchronously(METHOD_TYPES.GET_SURVEY_RESULTS_SESSION, new SurveysModule(), true);
    }
    
	private SurveysModule() {}

	/**
	 * The two two-argument constructors are told apart by the type of their second argument,
	 * JSONArray or String.
	 */
	private SurveysModule(String surveySessionId, JSONArray response) {  
	    this.mSurveySessionId = surveySessionId;
	    this.mResponse = response;
    }
	
	private SurveysModule(String objectId, String content) { 
	    this.mObjectId = objectId;
	    this.mContent = content;
    }
	
	@Override
	public int getPriority() {	
		return PRIORITY_HIGH;
	}
	
	@Override
	public RequestBundle getRequestParams(int methodType) {
		RequestBundle bundle = null;
		switch (methodType) {
			case METHOD_TYPES.SUBMIT_POST:
				bundle = getSubmitPostParams(methodType);
				break;	
				
			case METHOD_TYPES.GET_COMOPLETED_SURVEYS:
				bundle = getCompletedSurveysParams(methodType);
				break;
				
			case METHOD_TYPES.SUBMIT_SURVEY:
				bundle = getSubmitSurveyParams(methodType);
				break;
				
			case METHOD_TYPES.GET_SURVEY_RESULTS:
				bundle = getGetSurveyResultsParams(methodType);
				break;
				
			case METHOD_TYPES.GET_SURVEY_RESULTS_SESSION:
				bundle = getGetSurveyResultsSessionParams(methodType);
				break;
	
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
	}
	
	private RequestBundle getSubmitPostParams(int methodType) {
	   	// The request lists content before objectId, the reverse of the constructor's order.
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mContent,
	   			mObjectId,
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	return new RequestBundle("submitPost", methodType, "", params);
	}
	
	private RequestBundle getCompletedSurveysParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			DatabaseInfo.getCurrentContextName("")
	   	};
	   	return new RequestBundle("getCompletedSurveys", methodType, "", params);
	}
	
	private RequestBundle getSubmitSurveyParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mSurveySessionId,
	   			mResponse, 
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	return new RequestBundle("submitSurvey", methodType, "", params);
	}
	
	private RequestBundle getGetSurveyResultsParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken()
	   	};
	   	return new RequestBundle("getSurveyResults", methodType, "", params);
	}
	
	private RequestBundle getGetSurveyResultsSessionParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken()
	   	};
	   	return new RequestBundle("getSurveyResultsSurveySessionIds", methodType, "", params);
	}
	
	@Override
	public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle bundle) throws JSONException {
		// No isError check runs first here. The two fetch handlers treat a reply without a
		// SurveyResults array as a failure, and every other type relies on the inherited handler.
		switch (methodType) {
			case METHOD_TYPES.GET_SURVEY_RESULTS:
				handleGetSurveyResultsResponse(response, callback, bundle);
				break;
				
			case METHOD_TYPES.GET_SURVEY_RESULTS_SESSION:
				handleGetSurveyResultsSessionResponse(response, callback, bundle);
				break;
				
			default:
				super.handleResponse(methodType, response, callback, bundle);
				break;
		}
	}
	
	/**
	 * Never throws: a reply without its results, such as an error, reaches the callback as a
	 * failure; otherwise the callback runs with an empty list.
	 */
	private void handleGetSurveyResultsResponse(JSONObject response, WebServiceCallback callback, Bundle bundle) {
		ArrayList<SurveyResponse> lists = new ArrayList<SurveyResponse>();
		try {
			
			JSONArray responseArray = response.getJSONArray("SurveyResults");
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject responseObject = responseArray.getJSONObject(i);
				// The value is discarded, but the call still throws when answer is missing, as the
				// surveyAnswerId read below does. Either failure fails the whole reply.
				responseObject.getString("answer");
				String attendeeId = responseObject.getString("attendeeId");
				String sentTime = responseObject.getString("sentTime");
				String surveyQuestionId = responseObject.getString("surveyQuestionId");
				String surveyId = responseObject.getString("surveyId");
				responseObject.getString("surveyAnswerId");
				String surveySessionId = responseObject.getString("surveySessionId");
				
				// Results whose survey is not stored locally are skipped.
				Survey survey = new Survey(surveyId);
				
				if(survey.exists()){
					boolean isPoll = survey.getBoolean("isPoll");
					if(isPoll){
						// Poll results are keyed by session and question, so each answered
						// question gets its own row. A new row takes sentTime as its id.
						CompletedPoll cp = new CompletedPoll(surveySessionId, surveyQuestionId);
						if(!cp.exists()){
							cp = new CompletedPoll();
							cp.setValue("completedPollId", sentTime);
						}
						cp.setValue("surveyQuestionId", surveyQuestionId);
						cp.setValue("surveySessionId", surveySessionId);
						cp.setValue("attendeeId", attendeeId);
						try {
							cp.save();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						//only create a completed survey for a survey session, not the question/answers
						CompletedSurvey cs = new CompletedSurvey(surveySessionId);
						// Several results from one session update the same row: three answers in
						// one session leave one CompletedSurvey, whose attendee and session are
						// written three times. A new row takes sentTime as its id.
						if(!cs.exists()){
							cs = new CompletedSurvey();
							cs.setValue("completedSurveyId", sentTime);
						}
						cs.setValue("attendeeId", attendeeId);
						cs.setValue("surveySessionId", surveySessionId);
						try {
							cs.save();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error partway through fails the call, yet rows saved for earlier results stay
			// stored. The isError text is used when present, else the exception message.
			callback.webServiceFail(response.optString("isError", e.getMessage()), bundle);
			return;
		}
		callback.webServiceCallback(lists, bundle);
	}
	
	/**
	 * Marks each session in the reply as completed, using the local user's attendee id rather than
	 * one from the reply.
	 */
	private void handleGetSurveyResultsSessionResponse(JSONObject response, WebServiceCallback callback, Bundle bundle) {
		ArrayList<SurveyResponse> lists = new ArrayList<SurveyResponse>();
		try {
			JSONArray responseArray = response.getJSONArray("SurveyResults");
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject responseObject = responseArray.getJSONObject(i);
				String surveySessionId = responseObject.getString("surveySessionId");
				CompletedSurvey cs = new CompletedSurvey(surveySessionId);
				if(!cs.exists()){
					cs = new CompletedSurvey();
					// A new row's id is the session id followed by the attendee id: session 55 and
					// attendee 7 give 557.
					cs.setValue("completedSurveyId", surveySessionId + User.getUserAttendeeId());
				}
				cs.setValue("attendeeId", User.getUserAttendeeId());
				cs.setValue("surveySessionId", surveySessionId);
				try {
					cs.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// As in the results handler, rows saved before the error stay stored.
			callback.webServiceFail(response.optString("isError", e.getMessage()), bundle);
			return;
		}
		callback.webServiceCallback(lists, bundle);
	}
}
