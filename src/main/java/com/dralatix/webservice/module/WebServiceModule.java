/*
 * Abstract base for web service modules that holds their shared constants: response status keys,
 * request priority levels, numeric request type codes and remote method name strings.
 * handleResponse gives a default outcome: it checks the server's JSON for the error key and calls
 * back on either the fail path or the success path, always passing the original request Bundle
 * through. getPriority gives medium priority by default. RequestBundle is a mutable holder that
 * groups one call's method name, type code, request text and parameters.
 */
package com.dralatix.webservice.module;

import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.webservice.WebServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract, so it cannot be created directly; a concrete module extends it and may
 * override handleResponse or getPriority.
 */
abstract public class WebServiceModule implements WebServiceModuleInterface {

    static final String IS_OK = "isOk";
    /**
     * handleResponse checks only whether IS_ERROR is present as a key. Any value under it, even
     * false, counts as a failure.
     */
    static final String IS_ERROR = "isError";

    /**
     * Priorities for Request Processing
     * Low Priority = 1;
     * Medium Priority = 2;
     * High Priority = 3;
     *
     * use these values as return values for getPriority()
     */
    public static final int PRIORITY_LOW = 0x0000001;
    /**
     * Higher numbers mean more urgent, so comparing priorities as plain ints gives a correct
     * ordering.
     */
    public static final int PRIORITY_MEDIUM = 0x0000002;
    public static final int PRIORITY_HIGH = 0x0000003;

    /**
     * Every code here is distinct, and codes are grouped by feature in hexadecimal blocks of
     * sixteen. For example, 0x10 is login, 0x20 surveys, 0x30 messages, 0x50 schedule and private
     * events, 0x80 meetings, 0x100 database and 0x130 contacts. A new code should go in its
     * feature's block without reusing a value.
     */
    public interface METHOD_TYPES {
        public static final int REGISTER_PUSH_NOTIFICATION = 1;
        public static final int UNREGISTER_PUSH_NOTIFICATION = 2;

        public static final int FORGET_PASSWORD = 17;
        public static final int DATABASE_UPDATE_CHECK = 256;
        public static final int DATABASE_UPDATE = 257;
        public static final int SEND_EMAIL_MESSAGE = 52;
        public static final int SEND_APP_MESSAGE = 53;
        public static final int LOGIN = 16;
        public static final int REMOVE_MY_SCHEDULE = 82;
        public static final int ADD_MY_SCHEDULE = 83;
        public static final int SUBMIT_SURVEY = 32;
        public static final int GET_COMOPLETED_SURVEYS = 33;
        public static final int GET_SURVEY_RESULTS = 35;
        public static final int GET_SURVEY_RESULTS_SESSION = 36;
        public static final int SUBMIT_POST = 34;
        public static final int SAVE_SETTINGS = 96;
        public static final int GET_SETTINGS = 97;
        public static final int CONTRIBUTE_PHOTO = 112;
        public static final int GET_MESSAGES = 51;
        public static final int GET_APP_XML = 64;
        public static final int GET_DB_LIST = 65;

        // PrivateEventMethodType
        public static final int GET_PRIVATE_EVENTS = 84;
        public static final int ADD_PRIVATE_EVENT = 85;
        public static final int DELETE_PRIVATE_EVENT = 86;
        public static final int UPDATE_PRIVATE_EVENT = 87;

        // Meetings
        public static final int MEETING_CREATE = 128;
        public static final int MEETING_GET = 129;
        public static final int MEETING_SEND_MEETING_RESPONSE = 131;
        public static final int MEETING_EDIT = 130;
        public static final int MEETING_OWNER_HAS_READ_MEETING = 132;

        // Playnomics
        public static final int GAME_SUBMIT = 288;

        // POD3 - Contacts / Leads
        public static final int ADD_MY_CONTACT = 306;
        public static final int GET_MY_CONTACT = 304;
        public static final int REMOVE_MY_CONTACT = 305;
        public static final int ADD_MY_LEAD = 322;
        public static final int GET_MY_LEAD = 320;
        public static final int REMOVE_MY_LEAD = 321;

        // POD3 - SpeakOut
        public static final int SUBMIT_SPEAKOUT = 145;
        public static final int DELETE_SPEAKOUT = 144;
        public static final int GET_SPEAKOUTS = 146;

        // POD3 - Sync Agenda
        public static final int SYNC_MY_SCHEDULE = 81;
    }

    /**
     * These are the strings sent as the remote method name. They do not pair one-to-one with
     * METHOD_TYPES: GET_APP_XML has no name here, and DATABASE_DOWNLOAD and the Snap names have no
     * type code.
     */
    public interface METHOD_NAMES {
        public static final String PUSH_MESSAGE_REGISTER = "pushRegister";
        public static final String PUSH_MESSAGE_UNREGISTER = "pushUnregister";

        public static final String LOGIN = "login";
        public static final String FORGET_PASSWORD = "forgetPassword";
        public static final String DATABASE_UPDATE_CHECK = "checkDBUpdates";
        public static final String DATABASE_UPDATE = "downloadDeltaDB";
        public static final String DATABASE_DOWNLOAD = "downloadDB";
        public static final String SEND_EMAIL_MESSAGE = "sendEmailMessage";
        public static final String SEND_APP_MESSAGE = "sendInAppMessage";
        /**
         * Adding and removing a schedule item use the same remote name. Only the type code (83
         * versus 82) tells the two requests apart.
         */
        public static final String ADD_MY_SCHEDULE = "AddRemoveMySchedule";
        public static final String REMOVE_MY_SCHEDULE = "AddRemoveMySchedule";
        public static final String SUBMIT_SURVEY = "submitSurvey";
        public static final String GET_COMOPLETED_SURVEYS = "getCompletedSurveys";
        public static final String GET_SURVEY_RESULTS = "getSurveyResults";
        public static final String GET_SURVEY_RESULTS_SESSION = "getSurveyResultsSurveySessionIds";
        public static final String SUBMIT_POST = "submitPost";
        public static final String SAVE_SETTINGS = "saveSettings";
        public static final String GET_SETTINGS = "getSettings";
        public static final String CONTRIBUTE_PHOTO = "contributePhoto";
        public static final String GET_MESSAGES = "getMessages";
        public static final String GET_DB_LIST = "getDBList";

        // PrivateEventMethodName
        public static final String GET_PRIVATE_EVENTS = "getPrivateEvents";
        public static final String ADD_PRIVATE_EVENT = "AddPrivateEvent";
        public static final String DELETE_PRIVATE_EVENT = "DeletePrivateEvent";
        public static final String UPDATE_PRIVATE_EVENT = "UpdatePrivateEvent";

        // Meetings
        public static final String MEETING_GET = "getMyMeetings";
        public static final String MEETING_CREATE = "createMeeting";
        public static final String MEETING_SEND_MEETING_RESPONSE = "sendMeetingResponse";
        public static final String MEETING_EDIT = "editMeeting";
        public static final String MEETING_OWNER_HAS_READ_MEETING = "ownerHasReadMeetingResponse";

        // Playnomics
        public static final String GAME_SUBMIT = "gameSubmit";

        // POD3 - Contacts
        public static final String ADD_MY_CONTACT = "addMyContact";
        public static final String GET_MY_CONTACT = "getMyContacts";
        public static final String REMOVE_MY_CONTACT = "removeMyContact";

        public static final String ADD_MY_LEAD = "addMyLead";
        public static final String GET_MY_LEAD = "getMyLeads";
        public static final String REMOVE_MY_LEAD = "removeMyLead";

        // POD3 - SpeakOut
        public static final String SUBMIT_SPEAKOUT = "submitSpeakOut";
        public static final String DELETE_SPEAKOUT = "deleteSpeakOut";
        public static final String GET_SPEAKOUTS = "getSpeakOuts";
       
        // POD3 - Sync Agenda
        public static final String GET_MY_SCHEDULE = "getMySchedule";

        // POD3 - Snap
        public static final String SNAP_GET_SNAP_EVENTS = "getSnapEvents";
        public static final String SNAP_GET_SNAP_SYNOPSIS = "getSnapEventSynopsis";
    }

    /**
     * The response must not be null, because has() is called on it at once.
     */
    @Override
    public void handleResponse(int reqType, JSONObject response, WebServiceCallback callback, Bundle requestBundle) throws JSONException {
        // get() cannot throw here, because has() has just confirmed that the key exists. Its value
        // is turned into the failure message with toString().
        if (response.has(IS_ERROR)) {
            callback.webServiceFail(response.get(IS_ERROR).toString(), requestBundle);
        } else {
            // On success the result is always null. A module that must return parsed data has to
            // override this method.
            callback.webServiceCallback(null, requestBundle);
        }
    }
    
	/**
	 * Returns 2. Subclasses override this to return PRIORITY_LOW or PRIORITY_HIGH.
	 */
	public int getPriority() {
		return PRIORITY_MEDIUM;
	}
    
    /**
     * This is a non-static inner class, so each instance is tied to an enclosing module instance
     * and must be created through one.
     */
    public class RequestBundle {
        private String mMethod;
        private int mMethodType;
        private String mRequest;
        private Object[] mParams;

        public RequestBundle(Cursor c) {
            
        }

        /**
         * The params array is stored by reference. The same array is later returned by getParams,
         * so changes made by the caller after construction show through.
         */
        public RequestBundle(String method, int methodType, String request, Object[] params) {
            this.mMethod = method;
            this.mMethodType = methodType;
            this.mRequest = request;
            this.mParams = params;
        }

        public String getMethod() {
            return mMethod;
        }

        public void setMethod(String method) {
            this.mMethod = method;
        }

        public int getMethodType() {
            return mMethodType;
        }

        public void setMethodType(int methodType) {
            this.mMethodType = methodType;
        }

        public String getRequest() {
            return mRequest;
        }

        public void setRequest(String request) {
            this.mRequest = request;
        }

        public void setParams(Object[] params) {
            this.mParams = params;
        }

        public Object[] getParams() {
            return mParams;
        }
    }
}
