/*
 * Builds the server requests that fetch the current user's schedule of events and add an event to
 * it or remove one, and turns the replies into local MySchedule rows. A public static starter
 * creates a module, which holds the event id for add and remove, and passes it with a method type
 * to WebService. getRequestParams and handleResponse then switch on that same type. A fetch
 * replaces the locally stored event entries and passes the list of active ones to the callback.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.util.Log;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySchedulesModule extends WebServiceModule{
	
    private static final String TAG = MySchedulesModule.class.getSimpleName();
    
    /**
     * Event to add or remove. It stays null for the fetch, which never reads it.
     */
    private String mEventId;
    
    public static void getMySchedules(WebService webservice){
    	// The literal 80 must equal the case labels in getRequestParams and handleResponse.
    	// Otherwise getRequestParams returns a null bundle and the reply falls to the add/remove
    	// branch.
    	webservice.requestAsynchronously(80, new MySchedulesModule(), false);
    }
    
    public static void removeFromMySchedule(WebService webservice, String eventId){
    	webservice.requestAsynchronously(METHOD_TYPES.REMOVE_MY_SCHEDULE, new MySchedulesModule(eventId), true);
    }
    
    public static void addToMySchedule(WebService webservice, String eventId){
    	webservice.requestAsynchronously(METHOD_TYPES.ADD_MY_SCHEDULE, new MySchedulesModule(eventId), true);
    }
    
	private MySchedulesModule() {}

	private MySchedulesModule(String eventId) {  
	    this.mEventId = eventId;
    }
	
	@Override
	public int getPriority() {	
		return PRIORITY_HIGH;
	}

	@Override
	public RequestBundle getRequestParams(int methodType) {
		RequestBundle bundle = null;
		switch (methodType) {
			case 80:
				bundle = getGetMySchedulesParams(methodType);
				break;
				
			case METHOD_TYPES.REMOVE_MY_SCHEDULE:
				bundle = getRemoveMyScheduleParams(methodType);
				break;
				
			case METHOD_TYPES.ADD_MY_SCHEDULE:
				bundle = getAddMyScheduleParams(methodType);
				break;
	
			default:
				Log.e(TAG, "No matching Method types found in getRequestParams");
				break;
		}
		return bundle;
		
	}
	
	@Override
	public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle bundle) throws JSONException {
		// Any reply carrying isError fails with that value's text before the method type is looked
		// at, so add, remove and fetch share this failure path.
		if (response.has("isError")) {
			callback.webServiceFail(response.get("isError").toString(), bundle);
		} else {
			switch (methodType) {
				case 80:
					handleGetMySchedulesResponses(response, callback, bundle);
					break;
	
				default:
					// Add and remove report success with a null result, and the link's itId.
					bundle.putString(MySchedule.ItId, response.optString(MySchedule.ItId));
					callback.webServiceCallback(null, bundle);
					break;
			}
		}
	}
	
	private void handleGetMySchedulesResponses(JSONObject jsonObject, WebServiceCallback cb, Bundle bundle) throws JSONException {
		// This runs before the array is read. A reply lacking AttendeeEventLinks therefore throws
		// JSONException to the caller after the stored event entries are already deleted.
		MySchedule.deleteMySchedulesByObjectType(Database.TABLES_INFO.TABLES.Events.getObjectName());
    	ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
    	JSONArray attendeeEventLinkArray = jsonObject.getJSONArray("AttendeeEventLinks");
    	for(int i = 0; i < attendeeEventLinkArray.length(); ++i) {
    		JSONObject eventLink = attendeeEventLinkArray.getJSONObject(i);
    		// Each link is handled on its own: a missing eventId or a failed insert is logged, and
    		// the loop goes on to the next link. ClassCastException must be caught before
    		// Exception, because Java rejects a subclass catch placed after its superclass.
    		try {
    			MySchedule.insertMyScheduleFromJSON(eventLink);
    			// The entry as stored; a removed one is not listed.
    			MySchedule stored = new MySchedule(eventLink.getString("eventId"), User.getUserAttendeeId());
    			if (stored.exists() && stored.isActive()) {
    				myScheduleList.add(stored);
    			}
    			stored.invalidate();
    		} catch (ClassCastException e) {
    			Log.e(TAG, "Could not cast or commit JSON update:  " + e.getMessage());
    		} catch (Exception e) {
    			Log.e(TAG, "Could not initialize or commit JSON update: " + e.getMessage());
    		}           
    	}		
    	// The list holds, in reply order, only the links whose stored entry exists and is active.
    	// An empty array still calls back, with an empty list.
    	cb.webServiceCallback(myScheduleList, bundle);
		
	}
	
	private RequestBundle getGetMySchedulesParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	return new RequestBundle("getMySchedule", methodType, "", params);
	}
	
	private RequestBundle getRemoveMyScheduleParams(int methodType) {
	   	Object[] params = {
	   			User.getUserAuthenticationToken(),
	   			mEventId,
	   			"Remove", 
	   			DatabaseInfo.getCurrentContextName("Default")
	   	};
	   	// Add and remove call the same server method and differ only in the third value, Remove or
	   	// Add. The positional order of token, event id, action and context must be kept.
	   	return new RequestBundle("AddRemoveMySchedule", methodType, "", params);
	}
	
	private RequestBundle getAddMyScheduleParams(int methodType) {
	    Object[] params = {
	    			User.getUserAuthenticationToken(),
	    			mEventId, 
	    			"Add",
	    			DatabaseInfo.getCurrentContextName("Default")
	    	};
	    return new RequestBundle("AddRemoveMySchedule", methodType, "", params);
	}
	
}
