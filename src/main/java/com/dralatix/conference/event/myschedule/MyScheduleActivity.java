/*
 * Lists the user's schedule entries from a local cursor and keeps them in step with the server.
 * onResume requests the schedule only while the user's download flag is set. The success callback
 * then chains a private-events request, and that request's callback rebinds the list and hides the
 * progress bar. A long press is allowed unless the schedule is read-only, and it removes the entry
 * either locally or through the server, depending on the schedule mode. A server removal
 * inactivates the local record only after the server confirms, and callbacks post their view work
 * through runOnUiThread.
 */
package com.dralatix.conference.event.myschedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.conference.event.ParentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;
import com.dralatix.webservice.module.PrivateEventsModule;

import java.util.ArrayList;

public class MyScheduleActivity extends ParentActivity {

    private static final String TAG = MyScheduleActivity.class.getSimpleName();

    protected ProgressBar loadingProgressBar;

    /**
     * An ArrayList that backs the Adapter
     */
    private ArrayList<MySchedule> mSchedules;
    private MyScheduleHeaderRowAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);

        // Set before setupActivity runs and attached to the list again on each bind.
        onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list row id is used as the MySchedule record id.
                MySchedule mySched = new MySchedule(id);
                // Private events open by schedule id. Other entries look up the Event by objectId
                // and pass the event's own _id, then open SubEventDetails when parentIdentifier is
                // set, or EventDetails when it is null or empty.
                if (mySched.getBoolean("isPrivateEvent")) {
                    bundle.putLong("ID", id);
                    launchDetailsActivity(bundle, "PrivateEventView");
                } else {
                    Event event = new Event(mySched.getString("objectId"));
                    long _id = event.getLong("_id");
                    bundle.putLong("ID", _id);

                    if (TextUtils.isEmpty(event.getString("parentIdentifier"))) {
                        launchDetailsActivity(bundle, "EventDetails");
                    } else {
                        launchDetailsActivity(bundle, "SubEventDetails");
                    }
                    event.invalidate();
                }
            }
        };

        setupActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing unless the user's download flag is set.
        getMyScheduleFromWebservice();

        setRowContentView(R.layout.events_row);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
    }

    @Override
    protected void bindListViewContents(int layout) {
        // Close the former cursor, so we don't leak resources
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = MySchedule.getAllMySchedules(User.getUserAttendeeId());
        manageCursor(mCursor, TAG);
        // for logging purposes
        super.showCursorCount(mCursor, TAG);

        String title = LocalizedString.getString(this, "", R.string.MyComponent_emptyMessage);
        String subtext = LocalizedString.getString(this, "", R.string.MyComponent_emptySubText);
        String compTitle = qComponent.title;

        // Built from the component title. For example, a title of "My Schedule" gives "Create your
        // personal My Schedule".
        title = "Create your personal " + compTitle;
        subtext = String.format("You can add sessions to %s from a session details page.", compTitle);

        // mSchedules is rebuilt on every bind from the same cursor the adapter shows, and
        // onContextItemSelected indexes it by list position.
        mSchedules = MySchedule.getMySchedules(mCursor);

        mAdapter = new MyScheduleHeaderRowAdapter(this, R.layout.events_row, R.layout.list_view_header, mSchedules, true, MySchedule.class, mListView);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, title, subtext);

        mListView.setOnItemClickListener(onListClick);

        /**
         * In the case of Read Only Module for My Schedule, no Context
         * Menu for long click is necessary.
         */
        if (!MySchedule.isMyScheduleIsReadonly()) {
            // A long press opens the context menu registered on the list, which is the path to
            // removing entries.
            mListView.setLongClickable(true);
            registerForContextMenu(mListView);
        }

    }

    /**
     * WS Callback handled after retrieving My Schedule.
     */
    WebServiceCallback myScheduleGetWebserviceCallback = new WebServiceCallback() {
        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> arrayList, Bundle bundle) {
            // Success does not rebind yet. The private-events request starts first, and its
            // callback rebinds and hides the progress bar.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getPrivateEvents();
                }
            });
            // For a read-once schedule the download flag is cleared. Later onResume calls then
            // skip the request, and removeMyScheduleFromWebservice sends nothing.
            if (MySchedule.isMyScheduleReadOnce()) {
                User.setUserShouldDownloadMySchedule(false);
            }
        }

        @Override
        public void webServiceFail(String errorMessage, Bundle bundle) {
            hideLoadingProgressBar();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showShortToastMessage(MyScheduleActivity.this, "Was unable to retrieve your Schedule. Please try again later.");
                }
            });
        }
    };


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list view gets this menu. It has a single entry, the removal warning text, so
        // any selection means remove.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
            menu.add(TextUtility.getTextFromResource(this, R.string.MySchedule_removeScheduleWarning));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes the mSchedules list built at the last bind.
        MySchedule mySchedule = mSchedules.get(info.position);
        // Local mode removes the entry at once and CMS mode goes through the server. In any other
        // mode the selection does nothing.
        if (MySchedule.isMyScheduleLocal()) {
            try {
                mySchedule.inactivate();
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (MySchedule.isMyScheduleViaCMS()) {
                String eventId = mySchedule.getString("objectId");
                Event event = new Event(eventId);
                boolean isPaid = event.getBoolean("isPaid");
                // A paid event is not removed here; the dialog is shown instead.
                if (isPaid) {
                    showDialog(DIALOG_GO_REMOVE_PAY);
                } else {
                    removeMyScheduleFromWebservice(mySchedule);
                }
            }
        }
        // Returns true for every selection, marking the menu event as handled.
        return true;
    }

    private void getMyScheduleFromWebservice() {
        if (User.getUserShouldDownloadMySchedule()) {
            WebService ws = new JSONRPCWebService(myScheduleGetWebserviceCallback);
            MySchedulesModule.getMySchedules(ws);

            // The bar is shown after the request is handed off, and the callbacks hide it.
            showLoadingProgressBar();
        }
    }

    /**
     * Will not be called in the case of Local My Schedule
     */
    private void removeMyScheduleFromWebservice(MySchedule mySchedule) {
        // Guarded by the same download flag, so while that flag is false a CMS removal request is
        // not sent.
        if (User.getUserShouldDownloadMySchedule()) {
            WebService ws;
            if (mySchedule.getBoolean("isPrivateEvent")) {
                ws = new JSONRPCWebService(getPrivateEventRemoveWSCallback(mySchedule));
                // Private events are deleted through the private-events module, other entries
                // through the schedule module. Both are identified by their itId.
                PrivateEventsModule.deletePrivateEvents(ws, mySchedule.getString("itId"));
            } else {
                ws = new JSONRPCWebService(getMyScheduleRemoveWebserviceCallback(mySchedule));
                MySchedulesModule.removeFromMySchedule(ws, mySchedule.getString("itId"));
            }
            showLoadingProgressBar();
        }
    }

    private WebServiceCallback getPrivateEventRemoveWSCallback(final MySchedule mySchedule) {
        return new WebServiceCallback() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> arrayList, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The local record is inactivated only after the server confirms, and
                            // then the list is rebound.
                            mySchedule.inactivate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bindListViewContents(getRowLayout());
                    }
                });

                hideLoadingProgressBar();
            }

            @Override
            public void webServiceFail(final String errorMessage, Bundle bundle) {
                hideLoadingProgressBar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the error text that came with the failure.
                        ActivityUtility.showShortToastMessage(MyScheduleActivity.this, errorMessage);
                    }
                });
            }
        };
    }

    private WebServiceCallback getMyScheduleRemoveWebserviceCallback(final MySchedule mySchedule) {
        return new WebServiceCallback() {
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> arrayList, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same order as the private-event path, but it calls refresh instead
                            // of rebinding directly.
                            mySchedule.inactivate();
                            refresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                hideLoadingProgressBar();
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                hideLoadingProgressBar();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtility.showShortToastMessage(MyScheduleActivity.this, "Was unable to retrieve your Schedule. Please try again later.");
                    }
                });
            }
        };
    }

    /**
     * Second step of the download: private events are fetched after the schedule, and then the
     * list is rebound from the local cursor.
     */
    private void getPrivateEvents() {
        WebService ws = new JSONRPCWebService(new WebServiceCallback() {

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                // The progress bar is hidden on both outcomes of this request.
                hideLoadingProgressBar();
            }

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> arrayList, Bundle bundle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindListViewContents(getRowLayout());
                    }
                });
                hideLoadingProgressBar();
            }
        });
        PrivateEventsModule.getPrivateEvents(ws);

    }

    private void showLoadingProgressBar() {
        // Posted to the UI thread so that the web service callbacks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the bar's space in the layout.
                loadingProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Dialog id that onContextItemSelected passes to showDialog for a paid event; onCreateDialog
     * turns it into the alert below.
     */
    protected static final int DIALOG_GO_REMOVE_PAY = 551;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GO_REMOVE_PAY:

                // Back presses don't cancel it. The OK button has no listener, so tapping it just
                // dismisses the dialog.
                dialog = new AlertDialog.Builder(this).setMessage(R.string.eventDetails_paidRemove)
                        .setCancelable(false).setTitle("Paid Event").setNeutralButton(R.string.button_ok, null).create();
                break;
            default:
                // Other ids are passed to the parent activity.
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    @Override
    public void onRightMiddleBarButtonClick(Context c, String title) {
        // Opened with no bundle, so no ID reaches the private event screen.
        launchDetailsActivity(null, "PrivateEventView");
    }

}
