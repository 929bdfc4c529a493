/*
 * Sends fetch, create, update and delete requests for the current user's private events, and on a
 * fetch rewrites the locally stored private entries from the reply. Each public starter builds a
 * module holding only the fields its request reads. WebService then asks the module for request
 * parameters and hands the reply back, both keyed by the same method type. Only the fetch writes
 * to the local database; the other three just report success or the isError text.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateEventsModule extends WebServiceModule{
	
    private static final String TAG = PrivateEventsModule.class.getSimpleName();
    
    private String mTitle;
	private String mDate;
	private String mStartTime;
	private String mEndTime;
	private String mLocation;
	
	/**
	 * Server id of an existing private event. Only the delete and update constructors set it; the
	 * add and fetch modules leave it null.
	 */
	private String mItId;
    
    public static void getPrivateEvents(WebService webservice){
    	webservice.requestAsynchronously(METHOD_TYPES.GET_PRIVATE_EVENTS, new PrivateEventsModule(), true);
    }
    
    public static void addPrivateEvents(WebService webservice, String title, String date, String startTime, String endTime, String location){
    	webservice.requestAsynchronously(METHOD_TYPES.ADD_PRIVATE_EVENT, new PrivateEventsModule(title, date, startTime, endTime, location), true);
    }
    
    public static void deletePrivateEvents(WebService webservice, String itId){
    	webservice.requestAsynchronously(METHOD_TYPES.DELETE_PRIVATE_EVENT, new PrivateEventsModule(itId), true);
    }
    
    public static void updatePrivateEvents(WebService webservice, String itId, String title, String date, String startTime, String endTime, String location){
    	webservice.requestAsynchronously(METHOD_TYPES.UPDATE_PRIVATE_EVENT, new PrivateEventsModule(itId, title, date, startTime, endTime, location), true);
    }
    
	private PrivateEventsModule() {}

	private PrivateEventsModule(String title, String date, String startTime, String endTime, String location) {  
	    this.mTitle = title;
	    this.mDate = date;
	    this.mStartTime = startTime;
	    this.mEndTime = endTime;
	    this.mLocation = location;
    }
	
	/**
	 * Update needs both the id and every event field, so this constructor takes what the add and
	 * delete constructors take together.
	 */
	private PrivateEventsModule(String itId, String title, String date, String startTime, String endTime, String location) {  
		this.mItId = itId;
	    this.mTitle = title;
	    this.mDate = date;
	    this.mStartTime = startTime;
	    this.mEndTime = endTime;
	    this.mLocation = location;
    }
	
	private PrivateEventsModule(String itId) {  
	    this.mItId = itId;
    }

	@Override
	public RequestBundle getRequestParams(int methodType) {
		RequestBundle bundle = null;
		switch (methodType) {
			case METHOD_TYPES.GET_PRIVATE_EVENTS:
				bundle = getGetPrivateEventsParams(methodType);
				break;
				
			case METHOD_TYPES.ADD_PRIVATE_EVENT:
				bundle = getAddPrivateEventsParams(methodType);
				break;
				
			case METHOD_TYPES.DELETE_PRIVATE_EVENT:
				bundle = getDeletePrivateEventsParams(methodType);
				break;
				
			case METHOD_TYPES.UPDATE_PRIVATE_EVENT:
				bundle = getUpdatePrivateEventsParams(methodType);
				break;
	
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
		
	}
	
	private RequestBundle getGetPrivateEventsParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken()
	   	};
	   	return new RequestBundle("getPrivateEvents", methodType, "", params);
	}
	
	private RequestBundle getAddPrivateEventsParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mTitle,
	   			mDate, 
	   			mStartTime,
	   			mEndTime,
	   			mLocation
	   	};
	   	return new RequestBundle("AddPrivateEvent", methodType, "", params);
	}
	
	private RequestBundle getUpdatePrivateEventsParams(int methodType) {
	   	// Update sends the same values as add, in the same order, with itId placed right after the
	   	// token.
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mItId,
	   			mTitle,
	   			mDate, 
	   			mStartTime,
	   			mEndTime,
	   			mLocation
	   	};
	   	return new RequestBundle("UpdatePrivateEvent", methodType, "", params);
	}
	
	private RequestBundle getDeletePrivateEventsParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mItId
	   	};
	   	return new RequestBundle("DeletePrivateEvent", methodType, "", params);
	}
	
	@Override
	public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle bundle) throws JSONException {
		// An isError key fails the call whatever the method type is.
		if (response.has("isError")) {
			callback.webServiceFail(response.get("isError").toString(), bundle);
		} else {
			switch (methodType) {
				case METHOD_TYPES.GET_PRIVATE_EVENTS:
					handleGetPrivateEventsResponse(response, callback, bundle);
					break;
	
				default:
					// Add, update and delete pass a null result, so nothing from the reply body
					// reaches the caller.
					callback.webServiceCallback(null, bundle);
					break;
			}
		}
	}
	
	private void handleGetPrivateEventsResponse(JSONObject response, WebServiceCallback cb, Bundle bundle) throws JSONException {
		MySchedule ms;
		// Every stored entry of type private is removed first, so events absent from the reply are
		// gone locally afterwards.
		MySchedule.deleteMySchedulesByObjectType("private");
		JSONArray privateEventsJSONArray = response.getJSONArray("PrivateEvents");
		for (int i = 0; i < privateEventsJSONArray.length(); i++){
			JSONObject responseObj = privateEventsJSONArray.getJSONObject(i);
			// Each getString throws JSONException on a missing key. That ends the loop with only
			// the rows saved so far, and the exception propagates out of handleResponse without a
			// callback from here.
			String title = responseObj.getString("title");
			String eventDate = responseObj.getString("eventDate");
			String startTime = responseObj.getString("startTime");
			String endTime = responseObj.getString("endTime");
			String itId = responseObj.getString("itId");
			String type = responseObj.getString("type");
			String location = responseObj.getString("location");
			
			// The id joins three strings with no separator: itId 12, attendee 7 and type private
			// give 127private. Pairs such as 1 with 27 and 12 with 7 therefore give the same id
			// and share one row.
			String myScheduleId = itId + User.getUserAttendeeId() + type;
			ms = new MySchedule(myScheduleId);
			// A stored row with this id is reused; otherwise a new row is given the id. The values
			// below are set the same way in both cases.
			if(!ms.exists()){
				ms = new MySchedule();
				ms.setValue("myScheduleId", myScheduleId);
			}
			ms.setValue("startTime", startTime);
			ms.setValue("endTime", endTime);
			ms.setValue("date", eventDate);
			ms.setValue("title", title);
			ms.setValue("attendeeId", User.getUserAttendeeId());
			ms.setValue("isPrivateEvent", "1");
			ms.setValue("objectType", type);
			ms.setValue("itId", itId);
			ms.setValue("location", location);
			ms.setValue("userAdded", "1");
			// A failed save only prints the stack trace, and later events are still stored.
			try {
				ms.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is null, so the fetched events reach callers only through the saved
		// MySchedule rows.
		cb.webServiceCallback(null, bundle);
	}
	
}
