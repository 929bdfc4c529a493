/*
 * Shows one page of an event pager: the events for a single date, optionally limited to a track,
 * filtered by the type selected in the host EventsPagerActivity. The date, track and component
 * index come from the newInstance arguments, and the index selects the QMComponent whose
 * background styles the page. Each onResume closes the previous cursor, queries again and rebuilds
 * the adapter. The page registers a Handler with the activity under its date, so a REFRESH_LIST
 * message reruns that reload. Tapping a row remembers its position and opens the EventDetails
 * component with the row id.
 */
package com.dralatix.conference.event;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Event;

public class EventPagerFragment extends QMFragment {

    private String mEventDateArg;
    private String mEventTrackName;
    private ListView mListView;
    private Cursor mCursor;
    private EventRowCursorAdapter mEventAdapter;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
    /**
     * Row to scroll back to after a reload. It is set when a row is tapped and saved across
     * recreation.
     */
    private int mListPositionToRemember = 0;
    private QMComponent qComponent;
    /**
     * Static, so one value is shared by every page. Each reload overwrites it from the activity.
     */
    public static Event.EVENT_FILTER_TYPE mFilterType = Event.EVENT_FILTER_TYPE.all;

    /**
     * Returns a new instance of this fragment for the given event date and optional track.
     */
    public static EventPagerFragment newInstance(String componentIndex, String componentArgument, String eventTrackName) {
        EventPagerFragment f = new EventPagerFragment();
        Bundle args = new Bundle();
        // componentArgument carries the event date. The track key is left out when the name is
        // empty, so onCreate then reads null for it.
        args.putString("componentArgument", componentArgument);
        args.putString("com.dralatix.applicationstart.componentIndex", componentIndex);
        if (!TextUtils.isEmpty(eventTrackName)) {
            args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, eventTrackName);
        }
        f.setArguments(args);
        return f;
    }

    public EventPagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both the date and the track fall back to an empty string.
        mEventDateArg = getArguments() != null ? getArguments().getString("componentArgument") : "";
        mEventTrackName = getArguments() != null ? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID) : "";
        // newInstance never puts EVENT_TAB_INDEX, so this is 0 for instances it builds, unless
        // onSaveInstanceState kept the position of a row opened before.
        mListPositionToRemember = savedInstanceState != null ? savedInstanceState.getInt(QMBundleKeys.EVENT_TAB_INDEX) : getArguments() != null ? getArguments().getInt(QMBundleKeys.EVENT_TAB_INDEX) : 0;
        // Looks up the component by its index string. onCreateView reads its background, so it
        // needs a non-null result.
        qComponent = getArguments() != null ? Globals.detailComponents.get(getArguments().getString("com.dralatix.applicationstart.componentIndex")) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("componentArgument", mEventDateArg);
        outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackName);
        outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.list_view_sticky, container, false);
        v.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);

        // Resolves the component's background as a drawable name in the app package. getIdentifier
        // returns 0 for an unknown name, which gives a white page.
        int resId = getResources().getIdentifier(qComponent.background, "drawable", getActivity().getPackageName());
        if (resId == 0) {
            v.setBackgroundColor(Color.WHITE);
        } else {
            v.setBackgroundResource(resId);
        }

        mListView = (ListView) v.findViewById(R.id.listView);

        ((EventsPagerActivity) getActivity()).addFragmentObserver(mEventDateArg, getFragmentObserverHandler());

        // The observer registered just above is keyed by this page's date, and onDestroy removes
        // it with the same key.
        return v;
    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each reload opens a new cursor, so the old one is closed first.
        if (mCursor != null) {
            mCursor.close();
        }
        // The filter is read fresh from the activity's radio buttons, so a reload after a change
        // uses the new selection.
        mFilterType = ((EventsPagerActivity) getActivity()).getRadioButtonFilterType();
        mCursor = Event.getEventsByDate(mEventDateArg, mEventTrackName, mFilterType.toString());
        mEventAdapter = new EventRowCursorAdapter(getActivity(), mCursor, R.layout.events_row);
        mListView.setAdapter(mEventAdapter);
        mListView.setOnItemClickListener(onListClick);

        // Posted so the scroll runs after the list has taken the new adapter.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.smoothScrollToPosition(mListPositionToRemember);

            }
        });
    }

    private AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Log.i("FragmentList", "Item clicked: " + id);

            Bundle bundle = new Bundle();
            // Remembered so that the next reload scrolls back to this row.
            mListPositionToRemember = position;
            // The adapter's row id is passed as "ID" to the detail component.
            bundle.putLong("ID", id);
            String detailComponentKey = "EventDetails";
            ((EventsPagerParentActivity) getActivity()).launchDetailsActivity(bundle, detailComponentKey);

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private Handler getFragmentObserverHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // reload the list when the parent activity asks for a refresh
                    case EventsPagerParentActivity.REFRESH_LIST:
                        onResume();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Closes the cursor and removes this date's observer, so the activity no longer holds a
        // handler for this page.
        if (mCursor != null) {
            mCursor.close();
        }
        ((EventsPagerActivity) getActivity()).removeFragmentObserver(mEventDateArg);
        super.onDestroy();
    }

}
