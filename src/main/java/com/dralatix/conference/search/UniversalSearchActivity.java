/*
 * Searches one of several content types (events, speakers, attendees, exhibitors, sponsors or
 * documents), each backed by its own cursor adapter built up front. mCurrentState and
 * mCurrentAdapter together select the active type. An intent extra can set them at start, and
 * items in the scope popup switch both, rebuild the row click listener and report analytics. The
 * base text watcher filters whichever adapter mCurrentAdapter holds, so changing type only swaps
 * that field. The row click listener and the analytics name are both derived from mCurrentState.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.AttendeesActivity2;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.event.EventsPagerActivity;
import com.dralatix.conference.event.EventsTabActivity;
import com.dralatix.conference.event.adapter.EventRowCursorAdapter;
import com.dralatix.conference.event.tracks.TracksActivity;
import com.dralatix.conference.exhibitor.ExhibitorsActivityWithLogo;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.speaker.SpeakersActivity;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.sponsor.SponsorsActivity;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.QMSharedPreferenceUtility;

public class UniversalSearchActivity extends SearchActivity {

    @SuppressWarnings("unused")
    private static final String TAG = UniversalSearchActivity.class.getSimpleName();

    // The search index values.
    private final static int SEARCH_EVENTS = 1;
    /**
     * These indices start at 1, so mCurrentState's initial 0 falls to the default branches of the
     * switches below.
     */
    private final static int SEARCH_SPEAKERS = 2;
    private final static int SEARCH_ATTENDEES = 3;
    private final static int SEARCH_EXHIBITORS = 4;
    private final static int SEARCH_SPONSORS = 5;
    private final static int SEARCH_DOCUMENTS = 6;

    // The search box hints for each search index.
    private final static String HINT_SEARCH_EVENTS = "Search Events";
    private final static String HINT_SEARCH_SPEAKERS = "Search Speakers";
    private final static String HINT_SEARCH_ATTENDEES = "Search Attendees";
    private final static String HINT_SEARCH_EXHIBITORS = "Search Exhibitors";
    private final static String HINT_SEARCH_SPONSORS = "Search Sponsors";
    /**
     * The documents type is labelled as a syllabus in the search box.
     */
    private final static String HINT_SEARCH_DOCUMENTS = "Search Syllabus";

    /**
     * Each adapter is created once in setupAdapters, which the base onCreate calls, so all of them
     * exist before this class's onCreate body reads them.
     */
    protected EventRowCursorAdapter eventRowAdapter;
    protected SpeakerRowCursorAdapter speakerRowAdapter;
    protected AttendeeRowCursorAdapter2 attendeeRowAdapter;
    protected ExhibitorRowCursorAdapterWithLogo exhibitorRowAdapter;
    protected SponsorRowCursorAdapter sponsorRowAdapter;
    protected DocumentRowCursorAdapter documentRowAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Example: with SEARCH_INDEX 4 the box shows Search Exhibitors, the exhibitor adapter
        // becomes current, mCurrentState is 4, and tapped rows open exhibitor details.
        if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {

            int intentIndex = extras.getInt(QMBundleKeys.SEARCH_INDEX);

            // An unknown index sets no hint but is still stored as mCurrentState. A known one also
            // picks its adapter, and the click listener is rebuilt for the state below.
            switch (intentIndex) {
                // Events keep the adapter that setupAdapters already made current.
                case SEARCH_EVENTS:
                    mSearchEditText.setHint(HINT_SEARCH_EVENTS);
                    break;
                case SEARCH_SPEAKERS:
                    mSearchEditText.setHint(HINT_SEARCH_SPEAKERS);
                    mCurrentAdapter = speakerRowAdapter;
                    break;
                case SEARCH_ATTENDEES:
                    mSearchEditText.setHint(HINT_SEARCH_ATTENDEES);
                    mCurrentAdapter = attendeeRowAdapter;
                    break;
                case SEARCH_EXHIBITORS:
                    mSearchEditText.setHint(HINT_SEARCH_EXHIBITORS);
                    mCurrentAdapter = exhibitorRowAdapter;
                    break;
                case SEARCH_SPONSORS:
                    mSearchEditText.setHint(HINT_SEARCH_SPONSORS);
                    mCurrentAdapter = sponsorRowAdapter;
                    break;
                case SEARCH_DOCUMENTS:
                    mSearchEditText.setHint(HINT_SEARCH_DOCUMENTS);
                    mCurrentAdapter = documentRowAdapter;
                    break;
            }

            mCurrentState = intentIndex;
            // The listener installed by the base onCreate was built while mCurrentState was still
            // 0, so it is rebuilt for the stored index.
            mSearchListView.setOnItemClickListener(getListItemClickListener());
        } else {
            // Without the extra, the events adapter stays current, and the base onCreate's
            // listener came from the default branch, which already opens event details, so it is
            // not rebuilt.
            mSearchEditText.setHint(HINT_SEARCH_EVENTS);
            mCurrentState = SEARCH_EVENTS;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-filters the current adapter with the text still in the box when the screen resumes;
        // empty text is skipped.
        String newText = mSearchEditText.getText().toString();
        if (!TextUtils.isEmpty(newText)) {
            mCurrentAdapter.getFilter().filter(newText);
        }
    }

    @Override
    public void setupActionItems() {
        mSearchScopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built per tap and stored so the chosen item can dismiss it.
                // Items appear only for components the app includes, in the order events,
                // speakers, attendees, sponsors, exhibitors. No item selects documents, which are
                // reached only through the intent index.
                QuickAction qa = new QuickAction(v);
                UniversalSearchActivity.this.currentQuickActionBar = qa;
                // Any one of the three event screens enables the events item, whose title comes
                // from shared preferences with Schedule as the fallback. The adapter fields are
                // read at tap time, after setupAdapters has filled them.
                if (Globals.componentsContain(EventsPagerActivity.class)
                        || Globals.componentsContain(TracksActivity.class)
                        || Globals.componentsContain(EventsTabActivity.class)) {
                    qa.addActionItem(buildActionItem(QMSharedPreferenceUtility.getStringSharedPreferences(
                            UniversalSearchActivity.this, "eventComponentTitle", "Schedule"),
                            HINT_SEARCH_EVENTS, SEARCH_EVENTS, eventRowAdapter));
                }
                if (Globals.componentsContain(SpeakersActivity.class)) {
                    qa.addActionItem(buildActionItem(QMSharedPreferenceUtility.getStringSharedPreferences(
                            UniversalSearchActivity.this, "speakerComponentTitle", "Speakers"),
                            "Search Speakers", SEARCH_SPEAKERS, speakerRowAdapter));
                }
                // Attendees also require a logged-in user, checked each time the popup opens.
                if (Globals.componentsContain(AttendeesActivity2.class) && User.getUserLoggedIn()) {
                    qa.addActionItem(buildActionItem("Attendees", "Search Attendees",
                            SEARCH_ATTENDEES, attendeeRowAdapter));
                }
                if (Globals.componentsContain(SponsorsActivity.class)) {
                    qa.addActionItem(buildActionItem(QMSharedPreferenceUtility.getStringSharedPreferences(
                            UniversalSearchActivity.this, "sponsorComponentTitle", "Sponsors"),
                            "Search Sponsors", SEARCH_SPONSORS, sponsorRowAdapter));
                }
                if (Globals.componentsContain(ExhibitorsActivityWithLogo.class)) {
                    qa.addActionItem(buildActionItem(QMSharedPreferenceUtility.getStringSharedPreferences(
                            UniversalSearchActivity.this, "exhibitorComponentTitle", "Exhibitors"),
                            "Search Exhibitors", SEARCH_EXHIBITORS, exhibitorRowAdapter));
                }
                qa.show();
            }
        });

    }

    /**
     * Builds a popup item whose click switches the whole search to another type, using the hint,
     * state and adapter captured here.
     */
    private ActionItem buildActionItem(String title, final String searchHint,
                                       final int searchState, final QMCursorAdapter adapter) {
        ActionItem action = new ActionItem();
        action.setTitle(title);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setHint(searchHint);
                // Clearing the text runs the base watcher while mCurrentAdapter is still the old
                // adapter, so it is the old adapter's cursor that gets closed; the new adapter is
                // filtered when text is next typed.
                mSearchEditText.setText("");
                currentQuickActionBar.dismiss();
                mCurrentState = searchState;
                mCurrentAdapter = adapter;
                // The state is set before this call, so the rebuilt listener and the analytics
                // name both reflect the new type.
                mSearchListView.setOnItemClickListener(getListItemClickListener());
                reportAnalytics("SearchListingView", getAnalyticsParams());
            }
        });
        return action;
    }

    @Override
    public void setupAdapters() {
        // Events tab.
        Cursor eventsCursor = Event.getEventsList();
        // Each cursor is placed under the activity's managed-cursor lifecycle, so the activity
        // deactivates and requeries it as it stops and restarts.
        startManagingCursor(eventsCursor);
        eventRowAdapter = new EventRowCursorAdapter(this, eventsCursor, R.layout.events_row);
        eventRowAdapter.setSearchType(SEARCH_EVENTS);
        // Event rows show their dates, and the adapter's search type is set to the events index.
        eventRowAdapter.setShowDate(true);

        // Speakers.
        Cursor speakersCursor = Speaker.getSpeakersListSortedByName();
        startManagingCursor(speakersCursor);
        speakerRowAdapter = new SpeakerRowCursorAdapter(this, speakersCursor,
                R.layout.speakers_row, mSearchListView);
        speakerRowAdapter.setSearchType(SEARCH_SPEAKERS);

        // Attendees.
        Cursor attendeesCursor = Attendee.getAttendeesListSortBy(null);
        startManagingCursor(attendeesCursor);
        // The last two flags report whether an attendee details component exists and whether
        // messaging is enabled.
        attendeeRowAdapter = new AttendeeRowCursorAdapter2(this, attendeesCursor,
                R.layout.attendees_row_with_messaging,
                true, QMActivity.hasDetailsComponent("AttendeeDetails"), Message.isComponentEnabled());

        // Exhibitors.
        Cursor exhibitorsCursor = Exhibitor.getExhibitorsListSortedByCompany();
        startManagingCursor(exhibitorsCursor);
        exhibitorRowAdapter = new ExhibitorRowCursorAdapterWithLogo(this, exhibitorsCursor,
                R.layout.exhibitor_row_with_logo, 1);

        // Sponsors.
        Cursor sponsorsCursor = Sponsor.getSponsorsBySponsorType();
        startManagingCursor(sponsorsCursor);
        // Both trailing flags are true here, while the sponsor-only search derives its details
        // flag from the components.
        sponsorRowAdapter = new SponsorRowCursorAdapter(this, sponsorsCursor, R.layout.sponsors_row, true, true);

        // Documents.
        Cursor documentsCursor = Document.getDocumentsVisibleList();
        startManagingCursor(documentsCursor);
        documentRowAdapter = new DocumentRowCursorAdapter(this, documentsCursor,
                R.layout.documents_row, mListView);

        // Current adapter is events tab.
        mCurrentAdapter = eventRowAdapter;
    }

    /**
     * Builds the row click listener for mCurrentState. Every branch passes the row id under ID to
     * a details component named for the type. Events also load the Event for that id and pass its
     * eventId and showAddToSchedule false. The default branch repeats the events listener,
     * covering state 0 at base onCreate time and any unknown intent index.
     */
    @Override
    public AdapterView.OnItemClickListener getListItemClickListener() {
        AdapterView.OnItemClickListener listener;

        switch (mCurrentState) {
            case SEARCH_EVENTS:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        // The Event is read by row id to obtain its eventId string for the details
                        // bundle.
                        Event event = new Event(id);
                        if (event != null) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("ID", id);
                            bundle.putString(QMBundleKeys.EVENT_ID, event.getString("eventId"));
                            bundle.putBoolean("showAddToSchedule", false);
                            launchDetailsActivity(bundle, "EventDetails");
                        }
                    }
                };
                break;
            case SEARCH_SPEAKERS:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "SpeakerDetails");
                    }
                };
                break;
            case SEARCH_ATTENDEES:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "AttendeeDetails");
                    }
                };
                break;
            case SEARCH_EXHIBITORS:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "ExhibitorDetails");
                    }
                };
                break;
            case SEARCH_SPONSORS:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "SponsorDetails");
                    }
                };
                break;
            case SEARCH_DOCUMENTS:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "DocumentDetails");
                    }
                };
                break;
            default:
                listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position,
                                            long id) {
                        Event event = new Event(id);
                        if (event != null) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("ID", id);
                            bundle.putString(QMBundleKeys.EVENT_ID, event.getString("eventId"));
                            bundle.putBoolean("showAddToSchedule", false);
                            launchDetailsActivity(bundle, "EventDetails");
                        }
                    }
                };
                break;
        }
        return listener;
    }

    @Override
    protected void bindContents() {
        // Do nothing.
    }

    @Override
    protected void styleViews() {
        // Do nothing.
    }

    /**
     * Maps mCurrentState to one analytics name in a one-element array; for example, state 3 yields
     * attendees, and an unknown state yields an empty name.
     */
    @Override
    public String[] getAnalyticsParams() {
        String name = "";
        switch (mCurrentState) {
            case SEARCH_EVENTS:
                name = "events";
                break;
            case SEARCH_SPEAKERS:
                name = "speakers";
                break;
            case SEARCH_ATTENDEES:
                name = "attendees";
                break;
            case SEARCH_EXHIBITORS:
                name = "exhibitors";
                break;
            case SEARCH_SPONSORS:
                name = "sponsors";
                break;
            case SEARCH_DOCUMENTS:
                name = "documents";
                break;
        }
        return new String[] {name};
    }
}
