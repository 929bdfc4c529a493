/*
 * Requests the attendee's meetings with a MEETING_GET call that carries the user's authentication
 * token and the attendee id. It saves each returned meeting locally and passes the list to the
 * caller's QuickMeetingFactoryCallback. retrieveMeetings pairs a WebServiceModule, which builds
 * the request and parses the reply, with a WebServiceCallback, which forwards the success or the
 * failure.
 */
package com.dralatix.conference.quickmeeting;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.WebServiceModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the attendee's meetings (the invites to the attendee and the answers to the attendee's
 * invites) from the server into UserInfoDB.
 */
public class QuickMeetingFactory {

	public interface QuickMeetingFactoryCallback {
		public void finishedRetrievingMeetings(ArrayList<Meeting> meetings);

		public void failedRetrievingMeetings(String error);
	}

	private final QuickMeetingFactoryCallback mCallback;
	private final String mAttendeeId;

	private QuickMeetingFactory(QuickMeetingFactoryCallback callback, String attendeeId) {
		mCallback = callback;
		mAttendeeId = attendeeId;
	}

	public static QuickMeetingFactory defaultFactory(Context context, QuickMeetingFactoryCallback callback, String attendeeId) {
		return new QuickMeetingFactory(callback, attendeeId);
	}

	public void retrieveMeetings() {
		new JSONRPCWebService(new WebServiceCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
				// The cast relies on handleResponse below passing a list of Meeting objects when
				// it succeeds.
				mCallback.finishedRetrievingMeetings((ArrayList<Meeting>) result);
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				mCallback.failedRetrievingMeetings(errorMessage);
			}
		}).requestAsynchronously(WebServiceModule.METHOD_TYPES.MEETING_GET, new WebServiceModule() {
			@Override
			public RequestBundle getRequestParams(int methodType) {
				return new RequestBundle(METHOD_NAMES.MEETING_GET, methodType, "",
						new Object[] { User.getUserAuthenticationToken(), mAttendeeId });
			}

			@Override
			public void handleResponse(int methodType, JSONObject response, WebServiceCallback callback, Bundle bundle) throws JSONException {
				// A reply with an isError key goes to the base module's handling, and none of the
				// parsing below runs.
				if (response.has("isError")) {
					super.handleResponse(methodType, response, callback, bundle);
					return;
				}
				ArrayList<Meeting> meetings = new ArrayList<Meeting>();
				// getJSONArray throws JSONException when the Meetings key is missing; an empty
				// array gives an empty list.
				JSONArray rows = response.getJSONArray("Meetings");
				for (int i = 0; i < rows.length(); i++) {
					Meeting meeting = new Meeting(rows.getJSONObject(i));
					// Each meeting is saved before it is added to the list, so the local store
					// holds it whether or not the caller uses the list.
					meeting.save();
					meetings.add(meeting);
				}
				callback.webServiceCallback(meetings, bundle);
			}
		}, false);
	}
}
