/*
 * Keeps the bundle keys in one place so that the screen sending a value and the screen reading it
 * use the same string. Changing a key's value breaks every pair of screens that passes it.
 */
package com.dralatix.common;

/**
 * Keys of the values screens hand each other in bundles.
 */
public class QMBundleKeys {
	/**
	 * The tab a tabbed events screen opens on.
	 */
	public static final String EVENT_TAB_INDEX = "eventTabIndex";
	/**
	 * The track whose dates and events the schedule screens show; when it is missing, the screens
	 * pass null on to their queries.
	 */
	public static final String EVENT_TRACKS_TRACK_ID = "eventTracksTrackId";
	/** Set on the login screen's bundle when a screen asks the user to log in. */
	public static final String APPLICATION_START_REQUEST_FOR_LOGIN = "applicationStartRequestForLogin";
	/** The list position a list screen returns to. */
	public static final String TABLE_POSITION = "tablePosition";
	/** The survey question a dialog or the open-ended screen is for: its position, id and kind. */
	public static final String SURVEY_QUESTION_POSITION = "com.dralatix.surveydetailsview.questionPosition";
	public static final String SURVEY_QUESTION_ID = "surveyQuestionId";
	public static final String SURVEY_QUESTION_IS_OPEN_ENDED = "surveyQuestionIsOpenEnded";
	/**
	 * Whether a survey question takes more than one answer, and the choices it offers.
	 */
	public static final String SURVEY_ALLOW_MULTIPLE = "surveyAllowMultiple";
	public static final String SURVEY_ANSWER_CHOICES = "surveyAnswerChoices";
	/** The text of an open-ended answer. */
	public static final String SURVEY_OPEN_QUESTION_COMMENT = "com.dralatix.conference.surveyopenendedquestionview.surveyComment";
	/** The eventId of the event a details screen opens, beside its row id under "ID". */
	public static final String EVENT_ID = "eventId";
	/** The scope a search screen starts with, as its SEARCH_ constants number them. */
	public static final String SEARCH_INDEX = "searchIndex";
}
