/*
 * Shows two panes in one fragment, switched by the tab buttons: the My Schedule list, which is
 * rebuilt from the local database each time it is shown, and a meetings pane that holds a
 * MyMeetingListFragment added once under a tag. On start, when a download is due, it fetches My
 * Schedule and then the private events, one request after the other. Either a success or a failure
 * ends in showDownloaded, which hides the progress bar and rebinds the list on the UI thread. A
 * tap sends private entries and events to different detail screens.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.webservice.module.PrivateEventsModule;

import java.util.ArrayList;

/**
 * Two tabs: My Schedule, the user's entries under date headers, and Meetings, the meetings list
 * (MyMeetingListFragment).
 */
public class MyScheduleAndMeetingTabFragment extends QMListFragment {
	/**
	 * This tag lets gotoMeetings find the meetings fragment it added before, so the fragment is
	 * only ever added once.
	 */
	private static final String MEETINGS = "meetings";

	/**
	 * The two panes are looked up in mView after super.onCreateView returns; the tab methods
	 * switch them between VISIBLE and GONE.
	 */
	private View mScheduleContent;
	private View mMeetingsContent;

	@Override
	protected int getFragmentLayout() {
		return R.layout.my_schedule_and_meeting_tabs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mScheduleContent = mView.findViewById(R.id.scheduleContent);
		mMeetingsContent = mView.findViewById(R.id.tabContent);
		mView.findViewById(R.id.tabMySchedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMySchedule();
			}
		});
		mView.findViewById(R.id.tabMeetings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMeetings();
			}
		});
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A user whose My Schedule is due gets it, then the private events, from the server, as
		// My Schedule does; the tab lists them when both have arrived.
		if (User.getUserShouldDownloadMySchedule()) {
			((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);
			MySchedulesModule.getMySchedules(new JSONRPCWebService(new WebServiceCallback() {
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
					// The flag is cleared only when MySchedule reports a completed read; otherwise
					// the next onStart downloads again.
					if (MySchedule.isMyScheduleReadOnce()) {
						User.setUserShouldDownloadMySchedule(false);
					}
					// Private events are requested only from inside this success callback, so the
					// two requests never overlap.
					PrivateEventsModule.getPrivateEvents(new JSONRPCWebService(mPrivateEventsCallback));
				}

				@Override
				public void webServiceFail(String errorMessage, Bundle bundle) {
					// A failed schedule download skips the private events and shows what is
					// already stored.
					showDownloaded();
				}
			}));
		}
	}

	/**
	 * Both outcomes end the same way, so the list always shows whatever is stored locally.
	 */
	private final WebServiceCallback mPrivateEventsCallback = new WebServiceCallback() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> result, Bundle bundle) {
			showDownloaded();
		}

		@Override
		public void webServiceFail(String errorMessage, Bundle bundle) {
			showDownloaded();
		}
	};

	/** Hides the progress bar and lists the entries again, if the screen is still there. */
	private void showDownloaded() {
		final QMFragmentActivity activity = (QMFragmentActivity) getActivity();
		// A null activity means the fragment is no longer attached, and nothing is updated.
		// Otherwise the view work is posted with runOnUiThread, so it runs on the main thread.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setLoadingProgressBarVisible(false);
					bindListViewContents(R.layout.events_row);
				}
			});
		}
	}

	/** Shows the My Schedule tab. */
	public void gotoMySchedule() {
		mMeetingsContent.setVisibility(View.GONE);
		mScheduleContent.setVisibility(View.VISIBLE);
		mView.findViewById(R.id.tabMySchedule).setSelected(true);
		mView.findViewById(R.id.tabMeetings).setSelected(false);
		bindListViewContents(R.layout.events_row);
	}

	/** Shows the Meetings tab. */
	public void gotoMeetings() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		// Without this lookup, each tap on the Meetings tab would add another fragment to
		// tabContent.
		if (manager.findFragmentByTag(MEETINGS) == null) {
			manager.beginTransaction().add(R.id.tabContent, new MyMeetingListFragment(), MEETINGS).commit();
		}
		mScheduleContent.setVisibility(View.GONE);
		mMeetingsContent.setVisibility(View.VISIBLE);
		mView.findViewById(R.id.tabMySchedule).setSelected(false);
		mView.findViewById(R.id.tabMeetings).setSelected(true);
	}

	@Override
	protected void bindListViewContents(int layout) {
		// Each rebind closes the previous cursor first, so switching tabs or finishing a download
		// does not leave cursors open.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = MySchedule.getAllMySchedules(User.getUserAttendeeId());
		// The entries are read from the cursor now held in mCursor, which stays open until the
		// next rebind or onDestroy.
		setListAdapter(new MyScheduleHeaderRowAdapter(mContext, layout, R.layout.list_view_header,
				MySchedule.getMySchedules(mCursor), true, MySchedule.class, mListView),
				R.drawable.bg_my_schedule, getString(R.string.my_schedule_empty), "");
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MySchedule entry = (MySchedule) parent.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				// A private entry opens PrivateEventView with the row id. Any other entry loads
				// its Event by ObjectId and opens EventDetails, or SubEventDetails when the event
				// has a parent identifier, then invalidates the Event.
				if (entry.getBoolean(MySchedule.IsPrivateEvent)) {
					bundle.putLong("ID", id);
					launchDetailsActivity(bundle, "PrivateEventView");
				} else {
					Event event = new Event(entry.getString(MySchedule.ObjectId));
					bundle.putLong("ID", event.getId());
					launchDetailsActivity(bundle, TextUtils.isEmpty(event.getString(Event.ParentIdentifier)) ? "EventDetails" : "SubEventDetails");
					event.invalidate();
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
