/*
 * Shows the signed-in attendee's meeting invites and the responses to meetings they own in one
 * sectioned list, and refreshes that list from the server. onStart starts a server retrieval and
 * at once binds from local data. When retrieval finishes, a callback rebinds on the UI thread so
 * the list re-reads the local tables. bindListViewContents owns two cursors and closes each
 * previous one before querying again; onDestroy closes them at the end. A click records the row
 * position, which the next bind restores, and sends meeting rows to a details or a response screen
 * depending on whether the user owns the meeting.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyMeetingListFragment extends QMListFragment {

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky;
    }

    private BaseAdapter mAdapter;

    /**
     * Chooses the branch that performMyScheduleUpdate takes. Nothing in this class reassigns it,
     * so with this initial value the quick-meeting retrieval branch runs.
     */
    private String mTypeMySchedule = MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name();

    @Override
    public void onStart() {
        super.onStart();
        // Retrieval runs asynchronously, so the bind below first shows what is already stored
        // locally, and the retrieval callback binds again later.
        performMyScheduleUpdate();
        bindListViewContents(mLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout's header bar is hidden for this list.
        mView.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);
        /**
         * If the Cursor from QMListFragment has already been set, then close it
         * because it was never being used.
         */
        if (mCursor != null) {
            mCursor.close();
        }

        mListView = (ListView) mView.findViewById(R.id.listView);
        // Draws a one-pixel gray divider between rows.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#666666"));
        mListView.setDivider(cd);
        mListView.setDividerHeight(1);

        return mView;
    }

    private Cursor mMeetingInvitesCursor;
    private Cursor mMeetingInviteResponsesCursor;

    @Override
    protected void bindListViewContents(int layout) {

        Hashtable<String, Object> contents = new Hashtable<String, Object>();

        // The cursor from the previous bind is closed before it is replaced, so repeated rebinds
        // from onStart and from every callback don't leave cursors open.
        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }
        mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(User.getUserAttendeeId());
        try {
            // Rows are grouped under headers by the meetingDate field. If that lookup throws, the
            // section key is never put into contents, so the section is left out instead of
            // failing the whole bind.
            ArrayList<Object> meetings = Meeting.getMeetingAndHeaders(mMeetingInvitesCursor, "meetingDate");
            contents.put("Meeting Invites", meetings);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }

        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(User.getUserAttendeeId());
        try {
            ArrayList<Object> inviteResp = Meeting.getMeetingAndHeaders(mMeetingInviteResponsesCursor, "meetingDate");
            contents.put("Invite Responses", inviteResp);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        mView.setBackgroundColor(Color.TRANSPARENT);
        String title = LocalizedString.getString(getActivity(), "", R.string.MyComponent_emptyMessage);
        String subtext = LocalizedString.getString(getActivity(), "", R.string.MyComponent_emptySubText);
        String compTitle = "Invitations";
        // The resource strings hold format placeholders. The title gets "Invitations" once, and
        // the subtext is given it three times, so it may use up to three placeholders.
        title = String.format(title, compTitle);

        subtext = String.format(subtext, compTitle, compTitle, compTitle);

        // The keys of contents become the two section names handed to the adapter.
        mAdapter = new MyScheduleAndMeetingHeaderRowAdapter(mContext, R.layout.list_generic_header, contents, true, mListView);

        setListAdapter(mAdapter, R.drawable.bg_meetings, title, subtext);

        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        // Scrolls back to the row recorded by the item click listener, so a rebind in onStart
        // keeps the user's place.
        mListView.setSelection(mListPositionToRemember);
    }

    @Override
    public void onDestroy() {
        // Both cursors stay open for the adapter until the fragment is destroyed.
        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }
        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        super.onDestroy();
    }

    public void performMyScheduleUpdate() {
        // While offline nothing is requested, and the list shows only what the local tables
        // already hold.
        if (ActivityUtility.isOnlineForAction(mContext)) {
            if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SYNC_MY_SCHEDULE.name())) {
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);

            } else if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name())) {
                // Results come back through getQuickMeetingFactoryCallback, which hides the
                // progress bar shown on the next line.
                QuickMeetingFactory.defaultFactory(mContext, getQuickMeetingFactoryCallback(), User.getUserAttendeeId()).retrieveMeetings();
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);
            } else if (mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SCHEDULE_AND_MEETING.name())) {
                QuickMeetingFactory.defaultFactory(mContext, getQuickMeetingFactoryCallback(), User.getUserAttendeeId()).retrieveMeetings();
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);

                // In the combined mode the schedule download also starts, but only while the
                // user's download flag is set.
                if (User.getUserShouldDownloadMySchedule()) {
                    getMyScheduleFromWebservice();
                }
            }
        }
    }

    /**
     * Saves the downloaded My Schedule entries and refreshes the list.
     */
    WebServiceCallback myScheduleWebserviceCallback = new WebServiceCallback() {

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
            // An empty result saves nothing, does not rebind and leaves the progress bar as it is.
            if (!lists.isEmpty()) {
                // Each record is saved separately. A failing save is printed and the loop goes on
                // with the rest.
                ArrayList<MySchedule> listOfMySchedule = (ArrayList<MySchedule>) lists;
                for (MySchedule qMySchedule : listOfMySchedule) {
                    try {
                        qMySchedule.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                QMFragmentActivity fragmentActivity = (QMFragmentActivity) getActivity();
                // getActivity() returns null once the fragment is detached, so a late response
                // does not touch the UI.
                if (fragmentActivity != null) {
                    fragmentActivity.setLoadingProgressBarVisible(false);
                    // Binding touches views, so the rebind, which re-queries the saved rows, is
                    // posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindListViewContents(mLayout);
                            goToListViewPosition();

                        }
                    });
                }
            }

        }

        @Override
        public void webServiceFail(String errorMessage, Bundle bundle) {

            QMFragmentActivity fragmentActivity = (QMFragmentActivity) getActivity();
            if (fragmentActivity != null) {
                fragmentActivity.setLoadingProgressBarVisible(false);
            }

        }
    };

    private void getMyScheduleFromWebservice() {
        JSONRPCWebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
        MySchedulesModule.getMySchedules(ws);
    }

    /**
     * A new callback is built for each retrieval, and both paths check for an attached activity
     * first.
     */
    private QuickMeetingFactory.QuickMeetingFactoryCallback getQuickMeetingFactoryCallback() {
        return new QuickMeetingFactory.QuickMeetingFactoryCallback() {
            @Override
            public void failedRetrievingMeetings(String error) {
                if (getActivity() != null) {
                    ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(false);
                }
            }

            @Override
            public void finishedRetrievingMeetings(ArrayList<Meeting> meetings) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again inside the Runnable because the fragment can detach
                            // between posting and running.
                            if (getActivity() != null) {
                                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(false);
                            }
                            // Rebinding runs both local queries again instead of using the
                            // meetings list passed in.
                            bindListViewContents(mLayout);
                            goToListViewPosition();
                        }
                    });

                }

            }
        };
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored so the next bindListViewContents scrolls back to this row.
                mListPositionToRemember = position;


                Object item = mListView.getItemAtPosition(position);

                Bundle bundle = new Bundle();

                // The adapter's row id is passed under "ID" to whichever screen is opened.
                bundle.putLong("ID", id);

                if (Meeting.class.isInstance(item)) {

                    Meeting meeting = (Meeting) item;

                    String ownerId;

                    // A null or empty ownerId falls back to attendeeId. For example, with ownerId
                    // empty and attendeeId equal to the user's id, QuickMeetingDetails opens, and
                    // any other id opens the response screen.
                    if (TextUtils.isEmpty(meeting.getString("ownerId"))) {
                        ownerId = meeting.getString("attendeeId");
                    } else {
                        ownerId = meeting.getString("ownerId");
                    }


                    // Meetings owned by the user open the details screen, others the response screen
                    if (ownerId.equals(User.getUserAttendeeId())) {
                        launchDetailsActivity(bundle, "QuickMeetingDetails");
                    } else {
                        launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                    }

                } else if (MySchedule.class.isInstance(item)) {

                    MySchedule mySchedule = (MySchedule) item;

                    // Schedule rows dispatch on objectType. Event rows open EventDetails, and
                    // meeting rows load the Meeting by objectId and apply the same owner rule. Any
                    // other type does nothing.
                    if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
                        launchDetailsActivity(bundle, "EventDetails");
                    } else if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {


                        Meeting meeting = new Meeting(mySchedule.getString("objectId"));

                        String ownerId;

                        if (TextUtils.isEmpty(meeting.getString("ownerId"))) {
                            ownerId = meeting.getString("attendeeId");
                        } else {
                            ownerId = meeting.getString("ownerId");
                        }


                        if (ownerId.equals(User.getUserAttendeeId())) {
                            launchDetailsActivity(bundle, "QuickMeetingDetails");
                        } else {
                            launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                        }


                    }

                }
            }
        };
    }
}
