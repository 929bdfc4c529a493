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

/**
 * One instance serves one request; the constructor fills either the survey fields or the post
 * fields.
 */
public class SurveysModule extends WebServiceModule{
	
    private static final String TAG = SurveysModule.class.getSimpleName();
    
    private String mSurveySessionId;
    private JSONArray mResponse;
    
    private String mObjectId;
    private String mContent;
    
    public static void submitPost(WebService webservice, String eventId, String comment){
    	SurveysModule module = new SurveysModule(eventId, comment);
    	webservice.requestAsynchronously(34, module, true);
    }
    
    public static void submitSurvey(WebService webservice, String surveySessionId, JSONArray response){
    	SurveysModule module = new SurveysModule(surveySessionId, response);
    	webservice.requestAsynchronously(32, module, true);
    }
    
    public static void getSurveyResults(WebService webservice){
    	webservice.requestAsynchronously(35, new SurveysModule(), true);
    }
    
    public static void getSurveyResultsSessionId(WebService webservice){
    	webservice.requestAsynchronously(36, new SurveysModule(), true);
    }
    
	private SurveysModule() {}

	private SurveysModule(String surveySessionId, JSONArray response) {  
	    this.mSurveySessionId = surveySessionId;
	    this.mResponse = response;
    }
	
	/**
	 * Used by submitPost, where objectId is the event id.
	 */
	private SurveysModule(String objectId, String content) { 
	    this.mObjectId = objectId;
	    this.mContent = content;
    }
	
	@Override
	public int getPriority() {	
		return 3;
	}
	
	@Override
	public RequestBundle getRequestParams(int methodType) {
		RequestBundle bundle = null;
		switch (methodType) {
			case 34:
				bundle = getSubmitPostParams(methodType);
				break;	
				
			case 33:
				bundle = getCompletedSurveysParams(methodType);
				break;
				
			case 32:
				bundle = getSubmitSurveyParams(methodType);
				break;
				
			case 35:
				bundle = getGetSurveyResultsParams(methodType);
				break;
				
			case 36:
				bundle = getGetSurveyResultsSessionParams(methodType);
				break;
	
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
	}
	
	/**
	 * Content is sent before objectId, the reverse of the constructor's argument order.
	 */
	private RequestBundle getSubmitPostParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mContent,
	   			mObjectId,
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	RequestBundle bundle = new RequestBundle("submitPost", methodType, "", params);
	   	return bundle;
	}
	
	private RequestBundle getCompletedSurveysParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			DatabaseInfo.getCurrentContextName("")
	   	};
	   	RequestBundle bundle = new RequestBundle("getCompletedSurveys", methodType, "", params);
	   	return bundle;
	}
	
	private RequestBundle getSubmitSurveyParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mSurveySessionId,
	   			mResponse, 
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	RequestBundle bundle = new RequestBundle("submitSurvey", methodType, "", params);
	   	return bundle;
	}
	
	private RequestBundle getGetSurveyResultsParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken()
	   	};
	   	RequestBundle bundle = new RequestBundle("getSurveyResults", methodType, "", params);
	   	return bundle;
	}
	
	private RequestBundle getGetSurveyResultsSessionParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken()
	   	};
	   	RequestBundle bundle = new RequestBundle("getSurveyResultsSurveySessionIds", methodType, "", params);
	   	return bundle;
	}
	
	@Override
	public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle bundle) throws JSONException {
		// Unlike the other modules, no "isError" check runs here; only 35 and 36 are parsed, and
		// all others go to the base class.
		switch (methodType) {
			case 35:
				handleGetSurveyResultsResponse(response, callback, bundle);
				break;
				
			case 36:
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
				// This value and surveyAnswerId below are discarded, but a missing key still
				// throws and ends the loop.
				responseObject.getString("answer");
				String attendeeId = responseObject.getString("attendeeId");
				String sentTime = responseObject.getString("sentTime");
				String surveyQuestionId = responseObject.getString("surveyQuestionId");
				String surveyId = responseObject.getString("surveyId");
				responseObject.getString("surveyAnswerId");
				String surveySessionId = responseObject.getString("surveySessionId");
				
				Survey survey = new Survey(surveyId);
				
				// Results for surveys not stored locally are skipped.
				if(survey.exists()){
					boolean isPoll = survey.getBoolean("isPoll");
					if(isPoll){
						// A poll completion is keyed by session and question; a survey completion
						// by session only.
						CompletedPoll cp = new CompletedPoll(surveySessionId, surveyQuestionId);
						if(!cp.exists()){
							cp = new CompletedPoll();
							// A new row takes sentTime as its id.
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
			// Entries saved before the failing one stay saved.
			e.printStackTrace();
			callback.webServiceFail(response.optString("isError", e.getMessage()), bundle);
			return;
		}
		callback.webServiceCallback(lists, bundle);
	}
	
	private void handleGetSurveyResultsSessionResponse(JSONObject response, WebServiceCallback callback, Bundle bundle) {
		ArrayList<SurveyResponse> lists = new ArrayList<SurveyResponse>();
		try {
			JSONArray responseArray = response.getJSONArray("SurveyResults");
			for (int i = 0; i < responseArray.length(); i++) {
				JSONObject responseObject = responseArray.getJSONObject(i);
				String surveySessionId = responseObject.getString("surveySessionId");
				// An existing completion for this session is reused; a new one gets the session id
				// followed by the attendee id, e.g. "45" and "7" give "457".
				CompletedSurvey cs = new CompletedSurvey(surveySessionId);
				if(!cs.exists()){
					cs = new CompletedSurvey();
					cs.setValue("completedSurveyId", surveySessionId + User.getUserAttendeeId());
				}
				// The attendee id comes from User, not from the response.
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
			callback.webServiceFail(response.optString("isError", e.getMessage()), bundle);
			return;
		}
		callback.webServiceCallback(lists, bundle);
	}
}
