/*
 * Shows the details screen for one conference sub-event. The screen covers title, date and time,
 * location, abstract sections, description, parent session, speakers, syllabus documents and
 * evals, all built from the event record whose ID arrives in the launch extras. onCreate finds the
 * views in setupActivity, styles them in styleViews, then fills them in bindContents, which hands
 * the list sections to bindSupportingContent. The right-middle bar button and a popup window add
 * the event to My Schedule or to the device calendar; addRemoveToMySchedule chooses between a
 * server round trip, answered by myScheduleWebserviceCallback, and a purely local change, and it
 * re-reads eventIsInMySchedule each time to decide the direction. A Map-it button opens an
 * interactive map directly for one linked landmark, or through a context menu when there are
 * several.
 */
package com.dralatix.conference.subevent.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.aan.annualmeeting2015.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.login.LoginActivity;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.subevent.adapter.SurveyRowPopulator;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.LandmarkEventLink;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

public class SubEventDetailsActivity extends QMActivity implements View.OnTouchListener{
	private static final String TAG = SubEventDetailsActivity.class.getSimpleName();
	/**
	 * The event being shown, loaded in onCreate from the "ID" extra; nearly every method below
	 * reads it.
	 */
	protected Event mSubEvent;
	protected TextView mTextTitle;
	protected TextView mTextDate;
	protected TextView mTextDateLabel;
	protected TextView mTextTime;
	protected TextView mTextTimeLabel;
	protected WebView mDescriptionWebView;
	protected TextView mTextLocation;
	protected TextView mTextLocationLabel;
	
	protected TextView mTextObjective;
	protected TextView mTextBackground;
	protected TextView mTextDesignMethod;
	protected TextView mTextResult;
	protected TextView mTextConclusion;
	
	protected View mObjectiveHeader;
	protected View mBackgroundHeader;
	protected View mDesignMethodHeader;
	protected View mResultHeader;
	protected View mConclusionHeader;
	
	protected View mObjectiveLayout;
	protected View mBackgroundLayout;
	protected View mDesignMethodsLayout;
	protected View mResultLayout;
	protected View mConclusionLayout;
	
	protected View mInfoHeader;
	protected View mSpeakersHeader;
	protected View mEventsHeader;

	protected View mDetailsLayout;

	protected ViewGroup mSpeakersSection;
	protected ViewGroup mEventsSection;
	protected ViewGroup mDocumentsSection;
	protected ViewGroup mSurveysSection;
	protected Cursor mDocumentsCursor;
	protected Cursor mSurveysCursor;
	protected Cursor mSpeakerCursor;
	
	protected Button mMapItButton;
	
	/**
	 * The enclosing session, found through the sub-event's "parentIdentifier";
	 * bindSupportingContent shows it as a tappable row only when the record exists.
	 */
	protected Event mParentEvent;
	private View mEventRow;
	private TextView mEventRowDateTime;
	private TextView mEventRowTitle;
	private TextView mEventRowLocation;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog. DIALOG_MAP_IT_PROGRESS has no case
	 * there, so its dialog comes from the superclass through the default branch.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_MAP_IT_PROGRESS = 33453;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;
	/**
	 * Null until populateListOfLandmarks runs in bindContents, and never null afterwards.
	 * Context-menu item orders index straight into this list.
	 */
	private ArrayList<Landmark> mListOfLandmarks;
	/**
	 * Name of a TYPE_ACTION_BAR_EVENT constant that decides what the right-middle bar button does.
	 * It defaults to NONE and is replaced by the component's "TypeActionBar" argument.
	 */
	private String typeActionBar = Event.TYPE_ACTION_BAR_EVENT.NONE.name();
	/**
	 * One popup, built in setupActivity, that holds the My Schedule and calendar buttons. Its
	 * listeners are rewired each time it opens.
	 */
	private PopupWindow mPopWin;
	private Button mAddToMyScheduleButton;
	private Button mAddToCalendarButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subevent_details);
		// The extras must carry "ID"; the parent lookup then depends on the loaded sub-event's own
		// "parentIdentifier" column.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mSubEvent = new Event(bundle.getLong("ID"));
			mParentEvent = new Event(mSubEvent.getString("parentIdentifier"));
		}
		typeActionBar = qComponent.getArgument("TypeActionBar", Event.TYPE_ACTION_BAR_EVENT.NONE.name());
		// Order matters: styleViews and bindContents both use the view fields that setupActivity
		// assigns.
		setupActivity();
		styleViews();
		bindContents();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The button is wired when it is still visible or My Schedule is supported. NONE behaves
		// like BOTH only when My Schedule is supported, so both options then go into the popup.
		// ADD_TO_MY_DEVICE_CALENDAR adds straight to the calendar. ADD_TO_MY_SCHEDULE shows an add
		// or remove icon that matches the current stored state. Any other value hides the button.
		if(rightMiddleBarButton.getVisibility() != View.GONE || MySchedule.isMyScheduleSupportedInApp()){
			if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.BOTH.name()) ||
					(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.NONE.name()) && MySchedule.isMyScheduleSupportedInApp())){
					rightMiddleBarButton.setOnClickListener(getAddToCalendarOnClickListener());
				} else if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_DEVICE_CALENDAR.name())){
					rightMiddleBarButton.setOnClickListener(addToCalendarOnClickListener);
				}else if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
					if(eventIsInMySchedule()){
						rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
						rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
					} else {
						rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
						rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
					}
				} else{
					rightMiddleBarButton.setVisibility(View.GONE);
				}
		}
		// The Q&A button is shown only for events flagged allowSessionQA.
		if(mSubEvent.getBoolean("allowSessionQA")){
			leftMiddleBarButton.setVisibility(View.VISIBLE);
		} else{
			leftMiddleBarButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing first matters: populateSurveysSection appends a header and rows, so without
		// removeAllViews a restart would show them twice.
		if(mSurveysSection != null){
			mSurveysSection.removeAllViews();
			populateSurveysSection(mSurveysSection);
		}
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTextTitle = (TextView) findViewById(R.id.subEventDetailsTitle);
		mTextDateLabel = (TextView) findViewById(R.id.subEventDetailsDateLabel);
		mTextDate = (TextView) findViewById(R.id.subEventDetailsDate);
		mTextTimeLabel = (TextView) findViewById(R.id.subEventDetailsTimeLabel);
		mTextTime = (TextView) findViewById(R.id.subEventDetailsTime);
		mTextLocationLabel = (TextView) findViewById(R.id.subEventDetailsLocationLabel);
		mTextLocation = (TextView) findViewById(R.id.subEventDetailsLocation);
		mDescriptionWebView = (WebView) findViewById(R.id.subEventDetailsInfo);
		
		mTextObjective = (TextView) findViewById(R.id.subEventDetailsObjective);
		mTextBackground = (TextView) findViewById(R.id.subEventDetailsBackground);
		mTextDesignMethod = (TextView) findViewById(R.id.subEventDetailsDesignMethod);
		mTextResult= (TextView) findViewById(R.id.subEventDetailsResult);
		mTextConclusion = (TextView) findViewById(R.id.subEventDetailsConclusion);
		
		mSpeakersHeader = findViewById(R.id.subEventDetailsSpeakerHeader);
		mEventsHeader = findViewById(R.id.subEventDetailsEventHeader);
		mInfoHeader = findViewById(R.id.subEventDetailsInfoHeader);

		mObjectiveHeader = findViewById(R.id.subEventObjectiveHeader);
		mBackgroundHeader = findViewById(R.id.subEventBackgroundHeader);
		mDesignMethodHeader = findViewById(R.id.subEventDesignMethodHeader);
		mResultHeader = findViewById(R.id.subEventResultHeader);
		mConclusionHeader = findViewById(R.id.subEventConclusionHeader);
		
		mDetailsLayout = findViewById(R.id.subEventDetailsLayout);
		mObjectiveLayout = findViewById(R.id.subEventObjectiveLayout);
		mBackgroundLayout = findViewById(R.id.subEventBackgroundLayout);
		mDesignMethodsLayout = findViewById(R.id.subEventDesignMethodLayout);
		mResultLayout = findViewById(R.id.subEventResultLayout);
		mConclusionLayout = findViewById(R.id.subEventConclusionLayout);
		
		mSpeakersSection = (ViewGroup) findViewById(R.id.subEventDetailsSpeakerListLayout);
		mEventsSection =  (ViewGroup) findViewById(R.id.subEventDetailsEventListLayout);
		mDocumentsSection =  (ViewGroup) findViewById(R.id.subEventDetailsDocumentListLayout);
		mSurveysSection =  (ViewGroup) findViewById(R.id.subEventDetailsSurveysListLayout);
		mEventRowDateTime = (TextView) findViewById(R.id.eventRowScheduledTime);
		mEventRowTitle = (TextView) findViewById(R.id.eventRowTitle);
		mEventRowLocation = (TextView) findViewById(R.id.eventRowLocation);
		mEventRow = findViewById(R.id.subEventDetailsEventRow);
		// The popup gets its content once here; WRAP_CONTENT sizes it to the inflated options
		// layout.
		mPopWin = new PopupWindow(this);
		mPopWin.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup container = (ViewGroup) inflater
				.inflate(R.layout.event_details_add_to_calendar_options, null);
		mPopWin.setContentView(container);
		mAddToMyScheduleButton = (Button)container.findViewById(R.id.my_schedule_button);
		mAddToCalendarButton = (Button)container.findViewById(R.id.calendar_button);
		mMapItButton = (Button)findViewById(R.id.eventMapButton);
	}	
	
	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mTextTitle);
		
		TextUtility.setTextStyle(mTextDateLabel, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextDate, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextTimeLabel, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextTime, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextLocationLabel, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextLocation, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		
		TextUtility.setTextStyle(mTextObjective, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextBackground, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextDesignMethod, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextResult, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mTextConclusion, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		
		TextUtility.setTextStylePrimary(mEventRowTitle);
		TextUtility.setTextStyle(mEventRowDateTime, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mEventRowLocation, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		
		TextUtility.setTextColor(mMapItButton, QMDefaultStyleSheet.getButtonTextColor());
	}

	@Override
	protected void bindContents() {
		// Header labels are fixed strings; the sections below hide themselves or their header when
		// they have nothing to show.
		TextUtility.setSectionHeaderView(mSpeakersHeader, "Speakers", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mEventsHeader, "Sessions", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mInfoHeader, "Details", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mObjectiveHeader, "Objective", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mBackgroundHeader, "Background", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mDesignMethodHeader, "Design Methods", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mResultHeader, "Results", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setSectionHeaderView(mConclusionHeader, "Conclusion", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
		// The description is wrapped as HTML for the WebView, using the secondary style color.
		String description = TextUtility.getHTMLStringContentForMobileWebView(mSubEvent.getString("description"), Globals.STYLE.SECONDARY_RGB_COLOR);
		
		//bindText
		TextUtility.setText(mTextTitle, mSubEvent.getString("title"));
		long startTime = mSubEvent.getLong("startTime");
		long endTime = mSubEvent.getLong("endTime");
		// Date and time come from the same startTime. For example, a 9:00 AM to 10:30 AM event
		// gets the time text "9:00 AM - 10:30 AM".
		String date = DateTimeExtensions.formatTime(startTime, "EEE, MMM d, yyyy");
		String time = new StringBuilder().append(DateTimeExtensions.formatTime(startTime, "h:mm a")).append(" - ").append(DateTimeExtensions.formatTime(endTime, "h:mm a")).toString();
		TextUtility.setText(mTextDate, date);
		TextUtility.setText(mTextTime, time);
		// An empty location hides both the value and its label.
		if(TextUtils.isEmpty(mSubEvent.getString("location"))){
			mTextLocationLabel.setVisibility(View.GONE);
			mTextLocation.setVisibility(View.GONE);
		}
		TextUtility.setTextWithDependents(mTextLocation, mSubEvent.getString("location"), mTextLocationLabel);
		TextUtility.setTextWithDependents(mTextObjective, mSubEvent.getString("objective"), mObjectiveLayout);
		TextUtility.setTextWithDependents(mTextBackground, mSubEvent.getString("background"), mBackgroundLayout);
		TextUtility.setTextWithDependents(mTextDesignMethod, mSubEvent.getString("designMethods"), mDesignMethodsLayout);
		TextUtility.setTextWithDependents(mTextResult, mSubEvent.getString("results"), mResultLayout);
		TextUtility.setTextWithDependents(mTextConclusion, mSubEvent.getString("conclusion"), mConclusionLayout);
		TextUtility.setTextToWebView(mDescriptionWebView, description, null);
		
		// The whole Details block is hidden when the raw description is empty, even though the
		// WebView was still given the wrapped text above.
		if(TextUtils.isEmpty(mSubEvent.getString("description"))){
			mDetailsLayout.setVisibility(View.GONE);
		}
		
		mMapItButton.setOnClickListener(getMapItButtonOnClickListener());
		// The landmarks must be loaded before deciding whether Map-it is shown; registering it for
		// a context menu is what lets a multi-landmark click open the chooser.
		populateListOfLandmarks();
		if(!mListOfLandmarks.isEmpty()){
			TextUtility.setTextVisibility(mMapItButton, View.VISIBLE);
			registerForContextMenu(mMapItButton);
		} else{
			TextUtility.setTextVisibility(mMapItButton, View.GONE);
		}
		bindSupportingContent();
		
	}

	private View.OnClickListener getMapItButtonOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exactly one landmark opens the map at once. Zero or several open the context
				// menu; with three landmarks, for example, it lists three entries built in
				// onCreateContextMenu.
				if(mListOfLandmarks != null && mListOfLandmarks.size() == 1){
					Landmark qLandmark = mListOfLandmarks.get(0);
					launchInteractiveMap(qLandmark);
				} else{
					openContextMenu(mMapItButton);
				}
			}
		};
	}
	
	//binds and sets all content which is supportive to the event
	private void bindSupportingContent(){
		//here we are populating and setting the speakers section in the details view
		ViewGroup speakersSection = getSpeakersSection(getLayoutInflater());
		// getSpeakersSection always returns a wrapper; a wrapper with no children means no
		// speakers, so the header and section are hidden instead.
		if(speakersSection.getChildCount() > 0){
			mSpeakersSection.addView(speakersSection);
		}else{
			mSpeakersHeader.setVisibility(View.GONE);
			mSpeakersSection.setVisibility(View.GONE);
		}
		if(mParentEvent != null && mParentEvent.exists()){
			long eventStartTime = mParentEvent.getLong("startTime");
			long eventEndTime = mParentEvent.getLong("endTime");
			String eventDate = DateTimeExtensions.formatTime(eventStartTime, "EEE, MMM d, yyyy");
			String startTimeString = DateTimeExtensions.formatTime(eventStartTime, "h:mm a");
			String endTimeString = DateTimeExtensions.formatTime(eventEndTime, "h:mm a");
			TextUtility.setText(mEventRowTitle, mParentEvent.getString("title"));
			// The row text reads "date, start - end", with the date taken from the parent's start
			// time only.
			TextUtility.setText(mEventRowDateTime, eventDate+", "+startTimeString +" - "+endTimeString);
			TextUtility.setText(mEventRowLocation, Event.getEventLocationWithVenue(mParentEvent));
			mEventRow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Tapping the parent row opens its EventDetails screen by record id.
					bundle.putLong("ID", mParentEvent.getId());
					launchDetailsActivity(bundle, "EventDetails");
				}
			});
			
			
		} else{
			mEventsSection.setVisibility(View.GONE);
			mEventsHeader.setVisibility(View.GONE);
		}
		//here we are populating and setting the Documents section in the details view
		populateDocumentsSection(mDocumentsSection);
		//here we are populating and setting the Surveys section in the details view
		populateSurveysSection(mSurveysSection);
	}

	private ViewGroup getSpeakersSection(LayoutInflater inflater) {
		ViewGroup speakerSectionLayout = (ViewGroup)inflater.inflate(R.layout.support_section, null);
		// The cursor is kept in mSpeakerCursor and passed to manageCursor with this activity's
		// TAG; one row is inflated per cursor position.
		mSpeakerCursor = Speaker.getSpeakersByEventId(mSubEvent.getObjectId());
		this.manageCursor(mSpeakerCursor, TAG);
		for(int i=0; i< mSpeakerCursor.getCount(); i++){
			View speakerRow = inflater.inflate(R.layout.speakers_row, null);
			Speaker speaker = new Speaker(mSpeakerCursor, i);
			SpeakerRowCursorAdapter.bindContents(speakerRow, speaker);
			speakerRow.setOnClickListener(getActiveRecordGoToDetailsClickListener(speaker, "SpeakerDetails"));
			speakerSectionLayout.addView(speakerRow);
		}
		return speakerSectionLayout;
	}
	
	  
	private void populateDocumentsSection(ViewGroup parentView) {
		// Paid events list only documents marked visible; other events list every document linked
		// by the "eventId" string.
		if(mSubEvent.getBoolean("isPaid")){
			mDocumentsCursor = Document.getDocumentsVisibleByEventId(mSubEvent.getString("eventId"));
		} else{
			mDocumentsCursor = Document.getDocumentsByEventId(mSubEvent.getString("eventId"));
		}
		this.manageCursor(mDocumentsCursor, TAG);
		// With no documents the whole section is hidden and no "Syllabus" header is added.
		if(mDocumentsCursor.getCount() == 0){
			parentView.setVisibility(View.GONE);
		} else {
			//Set section header Syllabus
			View sectionHeader = TextUtility.createAndSetSectionHeaderView(getLayoutInflater(), "Syllabus", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
			parentView.addView(sectionHeader);
			LayoutInflater layoutInflator =  getLayoutInflater();
			for(int i=0; i< mDocumentsCursor.getCount(); i++){
				View documentRow = layoutInflator.inflate(R.layout.documents_row, null);
				Document qDocument = new Document(mDocumentsCursor, i);
				DocumentRowCursorAdapter.bindContents(documentRow, qDocument);
				documentRow.setOnClickListener(getActiveRecordGoToDetailsClickListener(qDocument, "DocumentDetails"));
				parentView.addView(documentRow);
			}
		}	
	}
	
    private void populateSurveysSection(ViewGroup parentView) {
			// Survey links are looked up by the event's object id. This method is also called
			// again from onRestart after the section has been cleared.
			mSurveysCursor = SurveySession.getSurveyEventLinksByEventId(mSubEvent.getObjectId());
			this.manageCursor(mSurveysCursor, TAG);
			if(mSurveysCursor.getCount() == 0){
				parentView.setVisibility(View.GONE);
			} else {
				// One populator fills every row in this pass.
				SurveyRowPopulator qPopulator = new SurveyRowPopulator(this);
				View sectionHeader = TextUtility.createAndSetSectionHeaderView(getLayoutInflater(), "Evals", QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize());
				parentView.addView(sectionHeader);
				LayoutInflater layoutInflator =  getLayoutInflater();
				for(int i=0; i< mSurveysCursor.getCount(); i++){
					View qSurveyRow = layoutInflator.inflate(R.layout.event_survey_row, null);
					SurveySession qSurveySession = new SurveySession(mSurveysCursor, i);
					qPopulator.populate(qSurveyRow, qSurveySession);
					qSurveyRow.setOnClickListener(getActiveRecordGoToDetailsClickListener(qSurveySession, "SurveyDetails"));
					parentView.addView(qSurveyRow);
				}
			}	
		}

    private View.OnClickListener getActiveRecordGoToDetailsClickListener(ActiveRecord ar, final String qmDetailKey){
    	// The bundle is built once, when the listener is created, so every click launches with the
    	// record id captured at that moment.
    	final Bundle bundle = new Bundle();
    	bundle.putLong("ID", ar.getId());
    	return new View.OnClickListener() {
			public void onClick(View v) {
				launchDetailsActivity(bundle, qmDetailKey);
			}
		};
    }
    
    /**
     * Wired each time the popup opens, from getAddToCalendarOnClickListener.
     */
    protected void setPopupButtonToAddToCalendar(){
    	mAddToCalendarButton.setOnClickListener(addToCalendarOnClickListener);
    }
    
    protected void setPopupButtonToAddToMySchedule(){
    	mAddToMyScheduleButton.setOnClickListener(addToMyScheduleOnClickListener);
    	mAddToMyScheduleButton.setText("Add to My Schedule");
    	// The bar button's icon and action change only in ADD_TO_MY_SCHEDULE mode; in the popup
    	// modes the bar button keeps opening the popup.
    	if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
			rightMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
		}
    	// This ends the "Synchronizing" state that addRemoveToMySchedule starts by showing the
    	// progress bar and hiding the bar button.
    	loadingProgressBar.setVisibility(View.GONE);
		rightMiddleBarButton.setVisibility(View.VISIBLE);
    }
    
    protected void setPopupButtonToRemoveFromMySchedule(){
    	mAddToMyScheduleButton.setOnClickListener(removeFromMyScheduleOnClickListener);
    	mAddToMyScheduleButton.setText("Remove from My Schedule");
    	if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
			rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
			rightMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
		}
    	loadingProgressBar.setVisibility(View.GONE);
		rightMiddleBarButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Answers the server request from addRemoveToMySchedule. The local record still holds the
     * state from before the request, so its answer tells which way the request went. View changes
     * are posted with runOnUiThread so the callback may arrive off the main thread.
     */
    protected WebServiceCallback myScheduleWebserviceCallback = new WebServiceCallback(){

		public void webServiceCallback(
				final ArrayList<? extends ActiveRecord> activeRecords,
				Bundle bundle) {
			// The event was in the schedule, so the server just confirmed a removal: the buttons
			// switch to "add" and the local row is inactivated.
			if(eventIsInMySchedule()){
				runOnUiThread( new Runnable(){
					public void run() {
						setPopupButtonToAddToMySchedule();
					}
				});
				removeFromMySchedule();
			} else{
				runOnUiThread( new Runnable(){
					public void run() {
						setPopupButtonToRemoveFromMySchedule();
					}
				});
				addToMySchedule();
				// The server's id of the new link, by which a removal is sent.
				MySchedule added = new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId());
				// The value read from the callback bundle under MySchedule.ItId is stored on the
				// row that addToMySchedule just saved.
				added.setValue(MySchedule.ItId, bundle.getString(MySchedule.ItId));
				added.save();
				added.invalidate();
			}
		}

		// Nothing changed locally on failure, so the buttons are reset to match the stored state
		// and the progress bar is hidden again.
		public void webServiceFail(final String errorMessage, Bundle bundle) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!eventIsInMySchedule()){
						setPopupButtonToAddToMySchedule();
					} else {
						setPopupButtonToRemoveFromMySchedule();
					}
					
				}
			});
		}
    };

    private void addRemoveToMySchedule(){
    	 // In CMS mode, being offline only shows a toast, and neither the record nor the buttons
    	 // change.
    	 if(MySchedule.isMyScheduleViaCMS()){
    	    	if(!Globals.isOnline(this)){
    	    		ActivityUtility.showShortToastMessage(this, getResources().getString(R.string.missing_required_internet_prefix) +" add to My Agenda");
    	    	} else{
    	    		WebService ws = new JSONRPCWebService(myScheduleWebserviceCallback); 
    	    		// Direction comes from the stored state, not from which listener was clicked.
    	    		// A removal sends the server id stored on the link, while an add sends the
    	    		// event's object id.
    	    		if(eventIsInMySchedule()){
    	    					MySchedulesModule.removeFromMySchedule(ws, new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId()).getString("itId"));
    	    		} else{
    	    				MySchedulesModule.addToMySchedule(ws, mSubEvent.getObjectId());
    	    		}
    	    		loadingProgressBar.setVisibility(View.VISIBLE);
					rightMiddleBarButton.setVisibility(View.GONE);
    	    		ActivityUtility.showShortToastMessage(this, "Synchronizing...");
    	    	}
    	    } else if(MySchedule.isMyScheduleLocal()){
    	    	if(eventIsInMySchedule()){
    	    		removeFromMySchedule();
    	    		setPopupButtonToAddToMySchedule();
    	    	} else{
    	    		addToMySchedule();
    	    		setPopupButtonToRemoveFromMySchedule();
    	    	}
    	    }
    }
    
    
    protected  void addToMySchedule() {
	    try{
	    	// A removed entry stays as an inactive row until it is added again.
	    	MySchedule removed = new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId());
	    	if(removed.exists()){
	    		removed.delete();
	    	}
	    	removed.invalidate();
	    	MySchedule ms = new MySchedule().create(mSubEvent, User.getUserAttendeeId());
	    	ms.save();
			// Analytics run only after the save; any exception ends the method silently, before
			// this point.
			reportAnalytics("MyScheduleAdd", mSubEvent.getObjectId());
	    } catch(Exception e){
	    	
	    }
    }  

    protected void removeFromMySchedule()  {
	    try{
	    	MySchedule ms = new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId());
	    	// The row is kept and marked inactive rather than deleted; addToMySchedule deletes it
	    	// on the next add.
	    	ms.inactivate();	
			reportAnalytics("MyScheduleDelete", mSubEvent.getObjectId());
	    } catch(Exception e){
	    	ActivityUtility.showDebugMessage(this, e.getMessage(), Toast.LENGTH_SHORT);
			Log.e("Failed to add to MySchedule: ", e.getMessage());
	    }
    }
	
    /**
     * Only an active entry counts; any failure while loading the record counts as "not in
     * schedule". The record is invalidated after the check.
     */
    protected boolean eventIsInMySchedule(){
    	boolean eventExists = false;
    	try{
    		MySchedule mMySchedule = new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId());
    		// A row left inactive by removeFromMySchedule exists but makes this false.
    		eventExists = mMySchedule.exists() && mMySchedule.isActive();
    		mMySchedule.invalidate();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	return eventExists;
    }
    
    protected boolean myScheduleIsRemovable(){
    	boolean myScheduleIsRemovable = false;
    	try{
    		MySchedule mMySchedule = new MySchedule(mSubEvent.getString("eventId"), User.getUserAttendeeId());
    		// Reads the record's "userAdded" flag; onRightMiddleBarButtonClick offers removal only
    		// when it is true. Any failure yields false.
    		myScheduleIsRemovable = mMySchedule.getBoolean("userAdded");
    		mMySchedule.invalidate();
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	return myScheduleIsRemovable;
    }

    
	protected boolean isLoginRequiredForMySchedule(){
		// Login is needed in either My Schedule mode. A true result has already shown the login
		// dialog, so callers just return.
		if((MySchedule.isMyScheduleViaCMS() || MySchedule.isMyScheduleLocal()) && !User.getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			return true;
		}
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog alertDialog = null;
		// These are managed dialogs: the platform calls this once per id and reuses the dialog on
		// later showDialog calls.
		switch(id){
		case DIALOG_ADD_TO_MY_SCHEDULE:
			alertDialog = new AlertDialog.Builder(SubEventDetailsActivity.this)
			.setMessage(TextUtility.getTextFromResource(SubEventDetailsActivity.this, R.string.MySchedule_addToMyScheduleMessage)).setCancelable(false)
			.setTitle("Add to Schedule")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The bar button is flipped to "remove" before the change starts; in CMS mode
					// the callback sets it again once the server answers.
					if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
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
			break;
			
		case DIALOG_REMOVE_FROM_MY_SCHEDULE:
			alertDialog = new AlertDialog.Builder(SubEventDetailsActivity.this)
			.setMessage(TextUtility.getTextFromResource(SubEventDetailsActivity.this, R.string.MySchedule_RemoveFromMyScheduleMessage)).setCancelable(false)
			.setTitle("Remove from Schedule")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(typeActionBar.equals(Event.TYPE_ACTION_BAR_EVENT.ADD_TO_MY_SCHEDULE.name())){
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
			break;
			
		case DIALOG_LOGIN_ALERT_MY_NOTE:
		alertDialog = new AlertDialog.Builder(SubEventDetailsActivity.this)
		.setMessage("You must be logged in to use My Note. Would you like to login now?").setCancelable(false)
		.setTitle("Login Required")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// All three login dialogs launch LoginDetails for a result with the same request
				// flag and request code; "Later" just closes the dialog.
				Bundle bundle = new Bundle();
				bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
				SubEventDetailsActivity.this.launchDetailsActivityForResult(SubEventDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
			}
		}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).create();
		break;
		
		case DIALOG_LOGIN_ALERT_Q_AND_A:
		alertDialog = new AlertDialog.Builder(SubEventDetailsActivity.this)
		.setMessage("You must be logged in to use Q&A. Would you like to login now?").setCancelable(false)
		.setTitle("Login Required")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
				SubEventDetailsActivity.this.launchDetailsActivityForResult(SubEventDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
			}
		}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).create();
		break;
		
		case DIALOG_LOGIN_ALERT_SCHEDULE:
		alertDialog = new AlertDialog.Builder(SubEventDetailsActivity.this)
		.setMessage("You must be logged in to use My Schedule. Would you like to login now?").setCancelable(false)
		.setTitle("Login Required")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
				SubEventDetailsActivity.this.launchDetailsActivityForResult(SubEventDetailsActivity.this, bundle, "LoginDetails", LoginActivity.INTENT_INITIAL_LOGIN_REQUEST_CODE);
			}
		}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).create();
		break;
			
			default:
				alertDialog = super.onCreateDialog(id);
			break;
			}
		
			return alertDialog;
		}
	
	private View.OnClickListener getAddToCalendarOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bar button toggles the popup. On opening, the schedule button's label and
				// action are set from the current stored state and the calendar button is rewired.
				if(mPopWin.isShowing()){
				    mPopWin.dismiss();
				} else{
					mPopWin.showAsDropDown(rightMiddleBarButton);
					if(eventIsInMySchedule()){
						setPopupButtonToRemoveFromMySchedule();
					} else{
						setPopupButtonToAddToMySchedule();
					}
					setPopupButtonToAddToCalendar();
				}
			}
		};
	}

	
	
	protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Shared with removeFromMyScheduleOnClickListener in effect: both call
			// addRemoveToMySchedule, which picks add or remove from the stored state.
			if(isLoginRequiredForMySchedule()){
				return;
			}				
			addRemoveToMySchedule();
			dismissPopupWindow();

		}
	};

	protected View.OnClickListener addToCalendarOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The calendar entry gets the title, an empty description, the start and end times and
			// the location.
			ActivityUtility.createCalendarEventOnDevice(
					SubEventDetailsActivity.this,
					mSubEvent.getString(
							"title"),
							"",
					mSubEvent.getLong("startTime"),
					mSubEvent.getLong("endTime"),
					mSubEvent.getString("location"));
			mPopWin.dismiss();
		}
	};
	
	protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isLoginRequiredForMySchedule()){
				return;
			}
			addRemoveToMySchedule();
			dismissPopupWindow();
		}
	};
	
	@Override
	public void onRightMiddleBarButtonClick(final Context c, final String title){
		// With the event in the schedule and userAdded false, neither button is changed, so
		// removal is not offered.
		if(!eventIsInMySchedule()){
			setPopupButtonToAddToMySchedule();
		} else if(myScheduleIsRemovable()){
			setPopupButtonToRemoveFromMySchedule();
		}
	}
	
	@Override
	public void onCenterMiddleBarButtonClick(final Context c, final String title){
		if(User.getUserLoggedIn()){
			Bundle bundle = new Bundle();
			// Notes are keyed by the record id and tagged as event notes; without a login the
			// note-login dialog is shown instead.
			bundle.putLong("ID", mSubEvent.getId());
			bundle.putString("activity_title", title);
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EVENT_TYPE.name());
			launchDetailsActivity(bundle, "MyNotesListing");
		} else{
			showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}
	
	@Override
	public void onLeftMiddleBarButtonClick(final Context c, final String title){
		if(User.getUserLoggedIn()){
			Bundle bundle = new Bundle();
			// Q&A is keyed by the "_id" column, read as a string and parsed to a long.
			bundle.putLong("ID", Long.parseLong(mSubEvent.getString("_id")));
			launchDetailsActivity(bundle, "QuestionAndAnswerDetails");
		} else{
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		}
	}
	
	
	private void populateListOfLandmarks(){
		// The query runs only while the list is null or empty, so later calls reuse the loaded
		// landmarks. The cursor is closed here only in the empty case.
		if(mListOfLandmarks == null || mListOfLandmarks.isEmpty()){
			Cursor cursorOfLandmarks = Landmark.getLandmarkByTableAndId(Event.TABLE_NAME, LandmarkEventLink.TABLE_NAME, "eventId", mSubEvent.getObjectId(), null);
			if(cursorOfLandmarks.getCount() > 0){
				mListOfLandmarks = Landmark.getLandmarks(cursorOfLandmarks);
			} else{
				mListOfLandmarks = new ArrayList<Landmark>();
				cursorOfLandmarks.close();
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each item uses its list index as both id and order, and onContextItemSelected reads the
		// order back as the index. The label is the map name, followed by " - landmark name" when
		// that name is not empty.
		if(v == mMapItButton){
			for(int i = 0; i < mListOfLandmarks.size(); i++){
				Landmark qLandmark = mListOfLandmarks.get(i);
				Map qMap = new Map(qLandmark.getString("mapId"));
				String mapName = qMap.getString("name");
				// The Map record is invalidated once its name has been read.
				qMap.invalidate();
				String landmarkName = qLandmark.getString("name");
				if(!TextUtils.isEmpty(landmarkName)){
					mapName += " - "+landmarkName;
				}
				menu.add(0, i, i, mapName);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getOrder();
		launchInteractiveMap(mListOfLandmarks.get(index));
		return true;
	}
	
	private void launchInteractiveMap(Landmark qLandmark) {
			// The progress dialog is shown before the map launches; onStop dismisses it.
			showDialog(DIALOG_MAP_IT_PROGRESS);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", qLandmark.getId());
			launchDetailsActivity(bundle, "InteractiveMapDetails");
	}
	
	private void dismissPopupWindow(){
		if(mPopWin != null && mPopWin.isShowing()){
			mPopWin.dismiss();
	    }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismissPopupWindow();
		// Returning false lets the touch go on to normal handling after the popup closes.
		return false;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// The popup is closed whenever the activity leaves the foreground; the next bar-button
		// click reopens it with fresh state.
		dismissPopupWindow();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// dismissDialog throws when this id was never shown, for example when no map was opened;
		// the catch covers that case.
		try{
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		} catch(Exception e){
			
		}
	}
			
	
}
