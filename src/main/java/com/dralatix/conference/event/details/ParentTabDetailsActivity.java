/*
 * Shows one conference event's details screen: a header with title, date, time and location, a tab
 * host of per-event child activities, and action-bar buttons for My Schedule, the device calendar,
 * notes and Q&A. onCreate loads the Event from the intent's "ID" extra. setupActivity finds the
 * header views and builds a popup of schedule and calendar buttons. bindContents fills the header
 * and decides whether Map It shows, and setTabs adds one tab per configured QMTab before hideTab
 * hides tabs with no content. Schedule state is never cached: each check re-reads the MySchedule
 * record for this event and the current attendee, and a toggle goes either through a JSON-RPC web
 * service whose callback mirrors the change locally, or straight to local storage.
 */
package com.dralatix.conference.event.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.map.MapsActivity;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMTab;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.LandmarkEventLink;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Listens for tab changes to report analytics and close the popup, and for touches on the tab host
 * to close the popup.
 */
public class ParentTabDetailsActivity extends QMTabActivity implements TabHost.OnTabChangeListener, View.OnTouchListener {

    private static final String TAG = "Event_ParentTabDetailsActivity";

    /**
     * Ids passed to showDialog and switched on in onCreateDialog; each must differ from the others
     * and from ids the base class handles, since unmatched ids fall through to
     * super.onCreateDialog.
     */
    protected static final int DIALOG_MAP_IT_PROGRESS = 33453;
    protected static final int DIALOG_LANDMARK_MAP_CHOICE = 241;

    /**
     * The event shown here, built in onCreate from the row id in the "ID" extra; all fields are
     * read by string key and the record is invalidated in onDestroy.
     */
    protected Event mEvent;
    protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
    protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
    protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
    protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
    protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;
    protected static final int DIALOG_GO_PAY = 250;
    protected static final int DIALOG_GO_REMOVE_PAY = 251;
    protected static final int DIALOG_ADD_TO_BOTH = 252;
    /**
     * Tab titles compared by exact equality in hideTab to find the tabs that paid events keep
     * hidden until the event is in My Schedule.
     */
    protected static final String SYLLABUS = "Syllabus";
    protected static final String SURVEYS = "Evals/Polls";
    protected static final String ABSTRACTS = "Abstracts";

    protected TextView mTitleTextView, mLocationLabelTextView, mLocationTextView;
    protected TextView mDateTextView, mDateLabelTextView;
    protected TextView mTimeTextView, mTimeLabelTextView;
    protected Button mMapItButton;

    private TabHost mTabHost;
    private TabWidget mTabWidget;

    /**
     * Popup holding the My Schedule, calendar and "both" buttons, inflated in setupActivity and
     * shown as a drop-down under the right middle bar button.
     */
    private PopupWindow mPopWin;
    private Button mAddToMyScheduleButton;
    private Button mAddToCalendarButton;
    private Button mAddToBothButton;

    /**
     * Name of a TYPE_ACTION_BAR_EVENT constant that decides what the right middle bar button does
     * and whether add or remove asks for confirmation first.
     */
    private String typeActionBar = Event.TYPE_ACTION_BAR_EVENT.NONE.name();

    /**
     * Landmarks linked to this event; null until populateListOfLandmarks or
     * getLandmarksForThisEvent fills it, after which it is never null. Its order gives the
     * context-menu item ids.
     */
    private ArrayList<Landmark> mListOfLandmarks;

    /**
     * First landmark seen for each mapId, filled on the first Map It click; its keys are the
     * entries of the map choice dialog.
     */
    private HashMap<String, Landmark> mMapOfLandmarksByMapName = new HashMap<String, Landmark>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with a long "ID"; Bundle.getLong returns 0 when
        // the key is absent.
        long _id = getIntent().getExtras().getLong("ID");
        mEvent = new Event(_id);
        // Falls back to NONE when the component has no "TypeActionBar" argument.
        typeActionBar = qComponent.getArgument("TypeActionBar", Event.TYPE_ACTION_BAR_EVENT.NONE.name());
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mTabHost = super.getTabHost();
        mTabWidget = super.getTabWidget();

        mTitleTextView = (TextView) findViewById(R.id.eventDetailsTitle);

        mDateTextView = (TextView) findViewById(R.id.eventDetailsDate);
        mDateLabelTextView = (TextView) findViewById(R.id.eventDetailsDateLabel);
        mTimeTextView = (TextView) findViewById(R.id.eventDetailsTime);
        mTimeLabelTextView = (TextView) findViewById(R.id.eventDetailsTimeLabel);
        mLocationLabelTextView = (TextView) findViewById(R.id.eventDetailsLocationLabel);
        mLocationTextView = (TextView) findViewById(R.id.eventDetailsLocation);
        mMapItButton = (Button) findViewById(R.id.eventMapButton);

        // Set up the PopupWindow
        mPopWin = new PopupWindow(this);
        // WRAP_CONTENT in both directions lets the popup size itself to the inflated buttons.
        mPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the window layout mode set above decides the popup's size
        // rather than the XML root's layout params.
        ViewGroup contentView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.event_details_add_to_calendar_options, null);
        mPopWin.setContentView(contentView);

        mAddToMyScheduleButton = (Button) contentView.findViewById(R.id.my_schedule_button);
        mAddToCalendarButton = (Button) contentView.findViewById(R.id.calendar_button);
        mAddToBothButton = (Button) contentView.findViewById(R.id.both_button);
        // Any touch on the tab host closes the popup through onTouch.
        mTabHost.setOnTouchListener(this);

        // The Q&A button shows only when the event's allowSessionQA flag is true; onResume repeats
        // this check.
        if (mEvent.getBoolean("allowSessionQA")) {
            leftMiddleBarButton.setVisibility(View.VISIBLE);
        } else {
            leftMiddleBarButton.setVisibility(View.GONE);
        }

    }

    /**
     * Title uses the primary colour, bold and 2 units above the default size (default 14 gives
     * 16); every other header text uses the secondary colour at default size in normal weight.
     */
    protected void styleViews() {

        mTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());

        mTimeTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        mTimeLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

        mDateTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        mDateLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

        mLocationLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        mLocationTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());

        TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2.0f);
        TextUtility.setTextSize(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mTimeLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mDateTextView, QMDefaultStyleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mDateLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mLocationLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
        TextUtility.setTextSize(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize());

        mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTimeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mTimeLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mDateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mDateLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mLocationLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        mLocationTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        TextUtility.setTextStyle(mMapItButton, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getButtonTextColor(), Typeface.BOLD);

    }

    protected void bindContents() {
        // Both times use "h:mm a", so a session from 9:05 to 10:30 in the morning reads "9:05 AM -
        // 10:30 AM"; the date line uses the start time only.
        String startTimeString = DateTimeExtensions.formatTime(mEvent.getLong("startTime"), "h:mm a");
        String endTimeString = DateTimeExtensions.formatTime(mEvent.getLong("endTime"), "h:mm a");

        TextUtility.setText(mTitleTextView, mEvent.getString("title"));

        TextUtility.setText(mDateTextView, DateTimeExtensions.formatTime(mEvent.getLong("startTime"), "EEE, MMM d, yyyy"));
        TextUtility.setText(mTimeTextView, startTimeString + " - " + endTimeString);

        // Location text comes from the Event helper that combines the event's location with its
        // venue.
        TextUtility.setText(mLocationTextView, Event.getEventLocationWithVenue(mEvent));
        mMapItButton.setOnClickListener(getMapItButtonOnClickListener());
        // This leaves mListOfLandmarks non-null, so getLandmarksForThisEvent then returns it as
        // is, and its similar-location fallback runs only when that method is reached first.
        populateListOfLandmarks();

        // Map It shows only when the app has a maps component and the event has at least one
        // linked landmark; the context menu lets a long press pick any single landmark.
        if (Globals.componentsContain(MapsActivity.class)) {
            if (!mListOfLandmarks.isEmpty()) {
                TextUtility.setTextVisibility(mMapItButton, View.VISIBLE);
                registerForContextMenu(mMapItButton);
            } else {
                TextUtility.setTextVisibility(mMapItButton, View.GONE);
            }
        } else {
            TextUtility.setTextVisibility(mMapItButton, View.GONE);
        }
        // The "both" button in the popup only opens a confirmation dialog; the actual work happens
        // in that dialog's positive button.
        mAddToBothButton.setOnClickListener(addToBothOnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the right middle bar button is not GONE or My Schedule is supported in the
        // app.
        if (rightMiddleBarButton.getVisibility() != View.GONE || MySchedule.isMyScheduleSupportedInApp()) {
            // BOTH, or NONE with My Schedule support, opens the popup; ADD_TO_MY_DEVICE_CALENDAR
            // goes straight to the calendar; ADD_TO_MY_SCHEDULE makes the button an add/remove
            // toggle with matching drawables; any other value goes to the calendar.
            if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.BOTH.name()) || (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.NONE.name()) && MySchedule.isMyScheduleSupportedInApp())) {
                rightMiddleBarButton.setOnClickListener(getAddToCalendarOnClickListener());
            } else if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_DEVICE_CALENDAR.name())) {
                rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
            } else if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
                if (eventIsInMySchedule()) {
                    rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
                    rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
                } else {
                    rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
                    rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
                }
            } else {
                rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
            }

            refreshAddToBothButton();
        }

        // Users flagged as CMS input never get the My Schedule button in the popup.
        if (User.getUserIsCMSInput()) {
            mAddToMyScheduleButton.setVisibility(View.GONE);
        }

        // The center bar button opens My Notes, so it is hidden when that component is disabled.
        if (!MyNote.isComponentEnabled()) {
            centerMiddleBarButton.setVisibility(View.GONE);
        }
        if (mEvent.getBoolean("allowSessionQA")) {
            leftMiddleBarButton.setVisibility(View.VISIBLE);
        } else {
            leftMiddleBarButton.setVisibility(View.GONE);
        }
    }

    /**
     * "Both" is only offered while the event is not in My Schedule, because its dialog adds the
     * event rather than toggling it back out.
     */
    private void refreshAddToBothButton() {
        if (eventIsInMySchedule()) {
            mAddToBothButton.setVisibility(View.GONE);
        } else {
            mAddToBothButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the landmark lookup finds any entry; the first call also fills mListOfLandmarks.
     */
    private boolean hasLandmarksAssociatedWithEvent() {
        ArrayList<Landmark> listOfLandmarks = getLandmarksForThisEvent();
        return !listOfLandmarks.isEmpty();
    }

    /**
     * Returns the cached list when there is one. Otherwise it queries landmarks linked to this
     * event; if there are none, it uses landmarks of events with a similar location, or an empty
     * list when this event has no location. The result is never null and is always stored in
     * mListOfLandmarks.
     */
    private ArrayList<Landmark> getLandmarksForThisEvent() {

        ArrayList<Landmark> listOfLandmarkId;

        if (mListOfLandmarks == null) {
            Cursor cursor = Landmark.getLandmarkByTableAndId(Event.TABLE_NAME, LandmarkEventLink.TABLE_NAME, "eventId", mEvent.getObjectId(), null);
            mListOfLandmarks = Landmark.getLandmarks(cursor);

            if (!mListOfLandmarks.isEmpty()) {
                listOfLandmarkId = mListOfLandmarks;
            } else {
                // Closes the empty link cursor before the fallback query opens another.
                cursor.close();
                String locationOfThisEvent = mEvent.getString("location");

                if(!TextUtils.isEmpty(locationOfThisEvent)) {
                    Cursor listOfEventsAssociatedWithSimilar = Landmark.getLandmarksOfEventsWithSimilarLocations(locationOfThisEvent);
                    mListOfLandmarks = Landmark.getLandmarks(listOfEventsAssociatedWithSimilar);
                    listOfLandmarkId = mListOfLandmarks;
                } else {
                    mListOfLandmarks = new ArrayList<Landmark>();
                    listOfLandmarkId = mListOfLandmarks;
                }
            }
        } else {
            listOfLandmarkId = mListOfLandmarks;
        }

        return listOfLandmarkId;
    }

    private View.OnClickListener getMapItButtonOnClickListener() {
        // Groups landmarks by mapId, keeping the first per map. For example, A and B on map1 and C
        // on map2 give two keys, so the map choice dialog lists map1 and map2, and choosing map1
        // opens A. With only one distinct map, that landmark opens directly.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasLandmarksAssociatedWithEvent()) {
                    if (!mListOfLandmarks.isEmpty()) {
                        // Built once; later clicks reuse the grouping from the first click.
                        if (mMapOfLandmarksByMapName.isEmpty()) {
                            for (Landmark qLandmark : mListOfLandmarks) {
                                String mapName = qLandmark.getString("mapId");
                                if (!mMapOfLandmarksByMapName.containsKey(mapName)) {
                                    mMapOfLandmarksByMapName.put(mapName, qLandmark);
                                }
                            }
                        }
                        if (mMapOfLandmarksByMapName.size() == 1) {
                            // With a single distinct map, the first list entry is the one stored
                            // under that key, so it equals the map lookup.
                            Landmark qLandmark = mListOfLandmarks.get(0);
                            Bundle bundle = new Bundle();
                            bundle.putLong("ID", qLandmark.getId());
                            launchDetailsActivity(bundle, "InteractiveMapDetails");
                        } else {
                            showDialog(DIALOG_LANDMARK_MAP_CHOICE);
                        }
                    }
                }
            }
        };
    }

    private View.OnClickListener getAddToCalendarOnClickListener() {

        // A second tap while the popup is open only closes it. Paid events never get the popup;
        // they show an informational dialog that depends on whether the event is already
        // scheduled.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWin.isShowing()) {
                    mPopWin.dismiss();
                } else {
                    if (mEvent.getBoolean("isPaid")) {
                        if (eventIsInMySchedule()) {
                            showDialog(DIALOG_GO_REMOVE_PAY);
                        } else {
                            showDialog(DIALOG_GO_PAY);
                        }
                    } else {
                        // The popup shows first, then its buttons are rebound to the schedule
                        // state at the moment of the tap, so its label reads add or remove
                        // correctly.
                        mPopWin.showAsDropDown(rightMiddleBarButton);
                        if (eventIsInMySchedule()) {
                            setPopupButtonToRemoveFromMySchedule();
                        } else {
                            setPopupButtonToAddToMySchedule();
                        }
                        setPopupButtonToAddToCalendar();
                    }
                }
            }
        };
    }

    @Override
    protected void setTabs() {
        int size = qComponent.tabs.size();
        int i;

        // Four counts of related rows; only when all are zero is the first tab hidden.
        Cursor speakerCursor = Speaker.getSpeakersByEventId(mEvent.getString("eventId"));
        Cursor docCursor = null;

        // For paid events only visible documents count toward keeping the first tab.
        if (mEvent.getBoolean("isPaid")) {
            docCursor = Document.getDocumentsVisibleByEventId(mEvent.getString("eventId"));
        } else {
            docCursor = Document.getDocumentsByEventId(mEvent.getString("eventId"));
        }

        Cursor surveyCursor = SurveySession.getSurveyEventLinksByEventId(mEvent.getString("eventId"));
        Cursor abstractCursor = Event.getEventsByParentEventId(mEvent.getString("eventId"));

        for (i = 0; i < size; i++) {
            QMTab aTab = qComponent.tabs.get(i);
            // This is a substring match, so any title containing "Speakers" is replaced by the
            // configured name, which defaults to "Speakers".
            if (qComponent.tabs.get(i).title.contains("Speakers")) {
                aTab.title = QMSharedPreferenceUtility.getStringSharedPreferences(this, "speakerComponentTitle", "Speakers");
            }
            if (qComponent.tabs.get(i).title.contains("Documents")) {
                aTab.title = QMSharedPreferenceUtility.getStringSharedPreferences(this, "documentComponentTitle", "Documents");
            }
            if (qComponent.tabs.get(i).title.contains("Surveys")) {
                aTab.title = QMSharedPreferenceUtility.getStringSharedPreferences(this, "surveyComponentTitle", "Surveys");
            }

            // The "tag" + i tags are what getAnalyticsParams uses to find the child activity of
            // the current tab.
            TabHost.TabSpec aSpec = mTabHost.newTabSpec("tag" + i);
            // getIdentifier returns 0 when no drawable has that name; if building the indicator
            // throws NotFoundException, it is rebuilt with icon id 0.
            int drawable = getResources().getIdentifier(aTab.icon, "drawable", getPackageName());
            try {
                aSpec.setIndicator(buildIndicator(aTab.title, drawable));
            } catch (Resources.NotFoundException e) {
                aSpec.setIndicator(buildIndicator(aTab.title, 0));
            }
            try {
                // The argument must be a fully qualified activity class name; an unknown class is
                // logged and that tab is not added, leaving no widget child for it.
                Class<?> classToLoad = Class.forName(aTab.argument.trim());
                Intent intent = new Intent(this, classToLoad);
                Bundle b = new Bundle();
                b.putInt("component_index", getComponentIndex());
                b.putLong("ID", mEvent.getLong("_id"));
                intent.putExtras(b);
                aSpec.setContent(intent);
                mTabHost.addTab(aSpec);
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "ClassNotFoundException - " + aTab.argument + "Failed to load class from xml");
            }
        }

        // For example, 0 speakers, 2 documents, 0 surveys and 0 abstracts keeps the first tab
        // visible.
        if (speakerCursor.getCount() == 0 && docCursor.getCount() == 0 && surveyCursor.getCount() == 0 && abstractCursor.getCount() == 0) {
            mTabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
        }
        speakerCursor.close();
        docCursor.close();
        surveyCursor.close();
        abstractCursor.close();

        // The listener is attached only after every tab has been added, then tabs without content
        // are hidden.
        mTabHost.setOnTabChangedListener(this);
        hideTab();
    }

    /**
     * For each configured tab, a paid event first hides the gated tabs until the event is
     * scheduled. The method then derives a model class from the tab's activity class, creates it
     * by its public no-arg constructor and calls getFragmentContent(String) by reflection. A null
     * or empty cursor hides the tab; any exception in that step is printed and leaves the tab as
     * it was.
     */
    protected void hideTab() {
        String eventId = mEvent.getString("eventId");
        String mClass;

        int size = qComponent.tabs.size();

        for (int i = 0; i < size; i++) {
            String argumentId = eventId;
            QMTab aTab = qComponent.tabs.get(i);

            // For paid events, the Syllabus, Evals/Polls and Abstracts tabs stay hidden until the
            // event is in My Schedule.
            if (mEvent.getBoolean("isPaid")) {
                if (aTab.title.equals(SYLLABUS) || (aTab.title.equals(SURVEYS)) || (aTab.title.equals(ABSTRACTS))) {
                    if (!eventIsInMySchedule()) {
                        mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            // Derives a model class name from the tab's activity class. Only the text before the
            // first dot is kept after removing the package prefix. For example,
            // "com.dralatix.conference.survey.SurveyList" becomes "survey", which the capitalisation
            // below turns into "Survey".
            mClass = aTab.argument.trim().replace("com.dralatix.conference.", "");
            // Each truncation shortens mClass, so the loop condition stops at the new length; a
            // name with no dot is kept whole.
            for (int j = 1; j < mClass.length(); j++) {
                if (mClass.subSequence(j - 1, j).equals("."))
                    mClass = mClass.substring(0, j - 1);
            }

            // Upper-cases the first letter and lower-cases the rest, so "subevent" becomes
            // "Subevent".
            mClass = mClass.substring(0, 1).toUpperCase() + mClass.substring(1, mClass.length()).toLowerCase();

            // Survey tabs query SurveySession; Subevent tabs query Event with the id prefixed by
            // the class name, so event id 123 is passed as "Event:123".
            if (mClass.equals("Survey")) {
                mClass = "SurveySession";
            } else if (mClass.equals("Subevent")) {
                mClass = Event.class.getSimpleName();
                argumentId = mClass + ":" + argumentId;
            }

            try {
                // The model class must live in the quickstart model package and expose a public
                // no-arg constructor and a public getFragmentContent(String) that returns a
                // Cursor.
                Class<?> next = Class.forName("com.dralatix.quickstart.model." + mClass);

                java.lang.reflect.Constructor<?> nextConstructor = next.getConstructor();
                Object mObject = nextConstructor.newInstance();

                Method method;
                method = mObject.getClass().getMethod("getFragmentContent", String.class);

                Cursor mCursor = (Cursor) method.invoke(mObject, argumentId);

                if (mCursor != null) {
                    if (mCursor.getCount() == 0)
                        mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
                } else {
                    mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
                }

                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        reportEventAnalytics();
        dismissPopupWindow();
    }

    /**
     * The calendar button is rebound every time the popup opens, so the "both" dialog's
     * performClick finds a listener once the popup has been shown.
     */
    protected void setPopupButtonToAddToCalendar() {
        mAddToCalendarButton.setOnClickListener(addToCalendarOnClickListener);
    }

    /**
     * Besides the popup button, in ADD_TO_MY_SCHEDULE mode the right bar button mirrors the toggle
     * with the add drawable; refreshing "both" keeps it shown only while unscheduled.
     */
    protected void setPopupButtonToAddToMySchedule() {
        mAddToMyScheduleButton.setOnClickListener(addToMyScheduleOnClickListener);
        mAddToMyScheduleButton.setText("Add to My Schedule");

        if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
            rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
        }
        refreshAddToBothButton();
    }

    /**
     * Mirror of setPopupButtonToAddToMySchedule for a scheduled event: remove label, remove
     * listener and, in ADD_TO_MY_SCHEDULE mode, the remove drawable.
     */
    protected void setPopupButtonToRemoveFromMySchedule() {
        mAddToMyScheduleButton.setOnClickListener(removeFromMyScheduleOnClickListener);
        mAddToMyScheduleButton.setText("Remove from My Schedule");

        if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
            rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
        }
        refreshAddToBothButton();
    }

    /**
     * Toggles the event in My Schedule. Through the CMS it needs a connection: removal sends the
     * server itId stored on the local record, addition sends the event objectId, and a spinner
     * replaces the bar button until the callback. Locally, the record changes at once and the
     * popup button flips.
     */
    private void addRemoveToMySchedule() {
        if (MySchedule.isMyScheduleViaCMS()) {
            if (Globals.isOnline(this)) {
                WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
                if (eventIsInMySchedule()) {
                    MySchedulesModule.removeFromMySchedule(ws, new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId()).getString("itId"));
                } else {
                    MySchedulesModule.addToMySchedule(ws, mEvent.getObjectId());
                }
                loadingProgressBar.setVisibility(View.VISIBLE);
                rightMiddleBarButton.setVisibility(View.GONE);
                ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this, "Synchronizing...");
            } else {
                // Offline with CMS-backed schedules, nothing changes and only a toast explains
                // why.
                ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this, getResources().getString(R.string.missing_required_internet_prefix) + " add to My Agenda");
            }
        } else {
            if (eventIsInMySchedule()) {
                // Entries whose userAdded flag is false were not added by the user and are never
                // removed locally.
                if (!myScheduleIsRemovable()) {
                    ActivityUtility.showShortToastMessage(ParentTabDetailsActivity.this, "This item was added by the event organizer. You do not have permission to delete this item.");
                } else {
                    removeFromMySchedule();
                    setPopupButtonToAddToMySchedule();
                }
            } else {
                addToMySchedule();
                setPopupButtonToRemoveFromMySchedule();
            }
        }
    }

    /**
     * Applies the server's change to the local record. View changes go through runOnUiThread so
     * they run on the main thread whichever thread calls back.
     */
    protected WebServiceCallback myScheduleWebserviceCallback = new WebServiceCallback() {

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle savedData) {
            // The local state is read before changing it: a scheduled event means the request sent
            // was a removal.
            if (eventIsInMySchedule()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setPopupButtonToAddToMySchedule();
                    }
                });
                removeFromMySchedule();
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        setPopupButtonToRemoveFromMySchedule();
                    }
                });
                addToMySchedule();
                // The server's id of the new link, by which a removal is sent.
                MySchedule added = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
                // savedData must carry the server's ItId, which addRemoveToMySchedule later reads
                // to send a removal.
                added.setValue(MySchedule.ItId, savedData.getString(MySchedule.ItId));
                added.save();
                added.invalidate();
            }
            // Both branches end by hiding the spinner and restoring the bar button that
            // addRemoveToMySchedule hid.
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    rightMiddleBarButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void webServiceFail(String failedMessage, Bundle savedData) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!eventIsInMySchedule()) {
                        setPopupButtonToAddToMySchedule();
                    } else {
                        if (myScheduleIsRemovable()) {
                            setPopupButtonToRemoveFromMySchedule();
                        }
                    }
                }
            });
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingProgressBar.setVisibility(View.GONE);
                    rightMiddleBarButton.setVisibility(View.VISIBLE);
                }
            });
        }
    };
    /**
     * Stops silently after showing the login dialog when login is needed. In ADD_TO_MY_SCHEDULE
     * mode it asks for confirmation first; in other modes it toggles at once.
     */
    protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoginRequiredForMySchedule()) {
                if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
                    showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
                } else {
                    addRemoveToMySchedule();
                }
                dismissPopupWindow();
            }
        }
    };
    /**
     * Creates a device calendar entry from the event's title, start, end and location with an
     * empty description, then closes the popup.
     */
    protected View.OnClickListener addToCalendarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityUtility.createCalendarEventOnDevice(ParentTabDetailsActivity.this, mEvent.getString("title"), "", mEvent.getLong("startTime"), mEvent.getLong("endTime"), mEvent.getString("location"));

            mPopWin.dismiss();

        }

    };
    /**
     * Opens the combined add-to-schedule-and-calendar confirmation.
     */
    protected View.OnClickListener addToBothOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(DIALOG_ADD_TO_BOTH);
        }
    };

    /**
     * Same flow as addToMyScheduleOnClickListener, with the removal confirmation dialog in
     * ADD_TO_MY_SCHEDULE mode.
     */
    protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoginRequiredForMySchedule()) {
                if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
                    showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
                } else {
                    addRemoveToMySchedule();
                }
                dismissPopupWindow();
            }
        }
    };

    /**
     * Replaces any existing record for this event and attendee, including an inactive one, with a
     * newly created active record and reports the add. Exceptions are caught without any report.
     */
    protected void addToMySchedule() {
        try {
            // A removed entry stays as an inactive row until it is added again.
            MySchedule removed = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
            if (removed.exists()) {
                removed.delete();
            }
            removed.invalidate();
            // The new record is built from the event and attendee id and must be saved to persist.
            MySchedule ms = new MySchedule().create(mEvent, User.getUserAttendeeId());
            ms.save();
            reportAnalytics("MyScheduleAdd", mEvent.getObjectId());

        } catch (Exception e) {

        }
    }

    /**
     * Marks the record inactive instead of deleting it, which is why addToMySchedule deletes an
     * existing record before creating a new one. Failures show a debug message and are logged.
     */
    protected void removeFromMySchedule() {
        try {
            MySchedule ms = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
            ms.inactivate();
            reportAnalytics("MyScheduleDelete", mEvent.getObjectId());
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(ParentTabDetailsActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
            Log.e("Failed to add to MySchedule: ", e.getMessage());
        }
    }

    /**
     * A schedule entry exists when its active row yields a non-empty objectId. The record is
     * invalidated after reading. Any exception counts as not scheduled.
     */
    protected boolean eventIsInMySchedule() {
        boolean result = false;
        MySchedule mMySchedule;
        try {
            mMySchedule = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
            String eventId = mMySchedule.getString("objectId");
            mMySchedule.invalidate();
            if (!TextUtils.isEmpty(eventId) && mMySchedule.isActive()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the record's userAdded flag; a missing record or any exception gives false, so the
     * entry cannot be removed.
     */
    protected boolean myScheduleIsRemovable() {
        boolean result = false;
        MySchedule mMySchedule;
        try {
            mMySchedule = new MySchedule(mEvent.getString("eventId"), User.getUserAttendeeId());
            result = mMySchedule.getBoolean("userAdded");
            mMySchedule.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Login is required when schedules are stored via CMS or locally, no user is logged in and the
     * app's login type is not none. In that case it shows the login dialog and returns true, so
     * callers stop.
     */
    protected boolean isLoginRequiredForMySchedule() {
        if ((MySchedule.isMyScheduleViaCMS() || MySchedule.isMyScheduleLocal())
                && !User.getUserLoggedIn()
                && !Globals.APPLICATION.LOGIN_TYPE.equals(NestedEvent.LOGIN_TYPE.none)) {
            showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
            return true;
        }
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DIALOG_ADD_TO_MY_SCHEDULE:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage(TextUtility.getTextFromResource(ParentTabDetailsActivity.this, R.string.MySchedule_addToMyScheduleMessage)).setCancelable(false).setTitle("Add to Schedule").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        // In ADD_TO_MY_SCHEDULE mode the bar button flips to remove before the
                        // toggle runs, so it already matches the new state.
                        if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
                            rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
                            rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
                        }
                        addRemoveToMySchedule();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
            case DIALOG_REMOVE_FROM_MY_SCHEDULE:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage(TextUtility.getTextFromResource(ParentTabDetailsActivity.this, R.string.MySchedule_RemoveFromMyScheduleMessage)).setCancelable(false).setTitle("Remove from Schedule").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        if (typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())) {
                            rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
                            rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
                        }
                        addRemoveToMySchedule();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
            case DIALOG_LOGIN_ALERT_SCHEDULE:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage("You must be logged in to use My Schedule. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        // Launches login for a result; onActivityResult rebinds the schedule
                        // buttons when login succeeds.
                        launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create();

            case DIALOG_LOGIN_ALERT_MY_NOTE:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage("You must be logged in to use My Note. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create();

            case DIALOG_LOGIN_ALERT_Q_AND_A:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage("You must be logged in to use Q&A. Would you like to login now?").setCancelable(false).setTitle("Login Required").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                        launchDetailsActivityForResult(ParentTabDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
                    }
                }).setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).create();

            case DIALOG_GO_PAY:
                // Paid-event dialogs only inform; OK closes them and changes nothing.
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage(R.string.eventDetails_paidAdd).setCancelable(false).setTitle("Paid Event").setNeutralButton(R.string.button_ok, null).create();

            case DIALOG_GO_REMOVE_PAY:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage(R.string.eventDetails_paidRemove).setCancelable(false).setTitle("Paid Event").setNeutralButton(R.string.button_ok, null).create();

            case DIALOG_ADD_TO_BOTH:
                return new AlertDialog.Builder(ParentTabDetailsActivity.this).setMessage(TextUtility.getTextFromResource(ParentTabDetailsActivity.this, R.string.MySchedule_addToMyScheduleCalendarMessage)).setCancelable(false).setTitle("Add to Schedule/Calendar").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        // Only reachable from a popup button, so the calendar button's listener is
                        // already bound and performClick adds the device calendar entry after the
                        // schedule toggle.
                        addRemoveToMySchedule();
                        mAddToCalendarButton.performClick();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
            // Shown by launchInteractiveMap and dismissed in onStop.
            case DIALOG_MAP_IT_PROGRESS:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setTitle("");
                dialog.setMessage("Loading Map. Please wait...");
                dialog.setIndeterminate(true);
                return dialog;
            case DIALOG_LANDMARK_MAP_CHOICE:
                // Keys are mapId values sorted alphabetically; the chosen index maps back through
                // the same array to the first landmark on that map.
                ArrayList<String> listOfMapNames = new ArrayList<String>(mMapOfLandmarksByMapName.keySet());
                Collections.sort(listOfMapNames);
                final String[] mapNames = listOfMapNames.toArray(new String[listOfMapNames.size()]);

                return new AlertDialog.Builder(this).setTitle("Select Map").setSingleChoiceItems(mapNames, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String mapNameChosen = mapNames[which];
                        Landmark qLandmark = mMapOfLandmarksByMapName.get(mapNameChosen);
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", qLandmark.getId());
                        launchDetailsActivity(bundle, "InteractiveMapDetails");
                    }
                }).create();
        }
        // Ids not handled here go to the base class.
        return super.onCreateDialog(id);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login from one of the login dialogs, the schedule buttons are rebound
        // to the logged-in user's state.
        if (requestCode == LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            onRightMiddleBarButtonClick(this, "");
        }
    }

    @Override
    protected String[] getAnalyticsParams() {
        if (mEvent == null) {
            return new String[]{};
        }
        // get current activity (within tabs)

        String selectedTabTag = mTabHost.getCurrentTabTag();
        // Child activities are looked up by the "tag" + i tags set in setTabs and must be
        // QMActivity instances for this cast.
        QMActivity currentTab = (QMActivity) this.getLocalActivityManager().getActivity(selectedTabTag);
        String[] tabParams = null;

        if (currentTab != null) {
            String tabAnalytics = "";
            try {
                tabParams = currentTab.getAnalyticsParams();
                if (tabParams != null && tabParams.length > 0) {
                    tabAnalytics = tabParams[0];
                }
            } catch (Exception e) {
                return new String[]{mEvent.getObjectId()};
            }
            return new String[]{mEvent.getObjectId(), tabAnalytics};
        } else {
            return new String[]{mEvent.getObjectId()};
        }
    }

    @Override
    protected void onDestroy() {
        // Clean up references to minimize memory leaks
        mEvent.invalidate();
        super.onDestroy();

        // Cached landmarks are invalidated too, once the event record has been released.
        if (mListOfLandmarks != null) {
            for (Landmark landmark : mListOfLandmarks) {
                landmark.invalidate();
            }
        }
    }

    @Override
    public void onRightMiddleBarButtonClick(final Context c, String title) {
        if (!eventIsInMySchedule()) {
            setPopupButtonToAddToMySchedule();
        } else if (myScheduleIsRemovable()) {
            setPopupButtonToRemoveFromMySchedule();
        }
    }

    @Override
    public void onCenterMiddleBarButtonClick(Context c, String title) {
        // My Notes opens when the user is logged in or the app has no login; otherwise the login
        // dialog is shown.
        String stringSharedPreferences = QMSharedPreferenceUtility.getStringSharedPreferences(this, "noteComponentTitle", "My Notes");
        if (User.getUserLoggedIn() || Globals.APPLICATION.LOGIN_TYPE.equals(NestedEvent.LOGIN_TYPE.none)) {
            Bundle bundle = new Bundle();
            // _id is read as a string and parsed, so it must hold a decimal number or parseLong
            // throws.
            bundle.putLong("ID", Long.parseLong(mEvent.getString("_id")));
            bundle.putString("activity_title", stringSharedPreferences);
            bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
            launchDetailsActivity(bundle, "MyNotesListing");
        } else {
            showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
        }
    }

    @Override
    public void onLeftMiddleBarButtonClick(Context c, String title) {
        // Q&A requires a logged-in user whatever the app's login type.
        if (User.getUserLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putLong("ID", Long.parseLong(mEvent.getString("_id")));
            launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
        } else {
            showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
        }

    }

    /**
     * Queries only when the list is null or empty, and only landmarks linked directly to this
     * event; no matches give an empty list and the cursor is closed.
     */
    private void populateListOfLandmarks() {
        if (mListOfLandmarks == null || mListOfLandmarks.isEmpty()) {
            Cursor cursorOfLandmarks = Landmark.getLandmarkByTableAndId(Event.TABLE_NAME, LandmarkEventLink.TABLE_NAME, "eventId", mEvent.getObjectId(), null);
            if (cursorOfLandmarks.getCount() > 0) {
                mListOfLandmarks = Landmark.getLandmarks(cursorOfLandmarks);
            } else {
                mListOfLandmarks = new ArrayList<Landmark>();
                cursorOfLandmarks.close();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v == mMapItButton) {
            for (int i = 0; i < mListOfLandmarks.size(); i++) {
                Landmark qLandmark = mListOfLandmarks.get(i);
                Map qMap = new Map(qLandmark.getString("mapId"));
                String mapName = qMap.getString("name");
                qMap.invalidate();
                String landmarkName = qLandmark.getString("name");
                if (!(TextUtils.isEmpty(landmarkName))) {
                    mapName = mapName + " - " + landmarkName;
                }
                menu.add(Menu.NONE, i, i, mapName);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The order was set to the list index in onCreateContextMenu, so it picks the same
        // landmark.
        int index = item.getOrder();
        launchInteractiveMap(mListOfLandmarks.get(index));
        return true;
    }

    private void launchInteractiveMap(Landmark qLandmark) {
        // The progress dialog stays up while the map loads and is dismissed in onStop.
        showDialog(DIALOG_MAP_IT_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", qLandmark.getId());
        launchDetailsActivity(bundle, "InteractiveMapDetails");
    }

    private void dismissPopupWindow() {
        if (mPopWin != null && mPopWin.isShowing()) {
            mPopWin.dismiss();
        }
    }

    /**
     * Returns false so the touch still gets the tab host's normal handling after the popup closes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismissPopupWindow();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissPopupWindow();
    }

    /**
     * dismissDialog throws when that dialog was never shown, so the exception is caught and
     * ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            this.dismissDialog(DIALOG_MAP_IT_PROGRESS);
        } catch (Exception e) {

        }
    }

}
