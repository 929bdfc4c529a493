-- ConferenceDB.db, the conference content: run when the file is opened, and by stubs/conference_server.py to build its download. No semicolon may appear except at the end of a statement.
-- Times: Events startTime/endTime are Unix seconds and eventDate is yyyy-MM-dd, SurveySessions startTime/endTime are yyyy-MM-dd HH:mm:ss text in the conference time zone.
-- Read by Event, Landmark, LandmarkEventLink, SurveySession, MySchedule, Document, EventPagerFragment, EventsPagerActivity, ParentTabDetailsActivity, SubEventDetailsActivity, SurveyRowPopulator, UniversalSearchActivity, DatabaseUpdateModule (venueId by the missing Venue)
CREATE TABLE IF NOT EXISTS Events (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventId TEXT,
    title TEXT,
    description TEXT,
    eventDate TEXT,
    startTime INTEGER,
    endTime INTEGER,
    location TEXT,
    venueId TEXT,
    category TEXT,
    sortOrder INTEGER,
    background TEXT,
    objective TEXT,
    designMethods TEXT,
    results TEXT,
    conclusion TEXT,
    length TEXT,
    additional1 TEXT,
    price TEXT,
    isPaid INTEGER DEFAULT 0,
    allowSessionQA INTEGER DEFAULT 0,
    parentIdentifier TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by Event (getEventTrackEvents, getEventsByDate, getAllDates), with trackId the track name that Events.additional1 carries
CREATE TABLE IF NOT EXISTS EventTrackLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventTrackLinkId TEXT,
    eventId TEXT,
    trackId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by the missing Venue (Event.getEventLocationWithVenue reads name)
CREATE TABLE IF NOT EXISTS Venues (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    venueId TEXT,
    name TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by the missing Speaker, Event (getAbstractEventsBySpeakerId, getEventsListBySpeakerId), ParentRowCursorAdapter, SpeakerRowCursorAdapter
CREATE TABLE IF NOT EXISTS Speakers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    speakerId TEXT,
    firstName TEXT,
    lastName TEXT,
    title TEXT,
    company TEXT,
    mediumImageUrl TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by EventSpeakerLink, Event (getAbstractEventsBySpeakerId, getEventsListBySpeakerId), the missing Speaker
CREATE TABLE IF NOT EXISTS EventSpeakerLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    eventSpeakerLinkId TEXT,
    eventId TEXT,
    speakerId TEXT,
    speakerCategoryId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by Attendee (UniversalSearchActivity, AttendeeRowCursorAdapter2) and LoginActivity (cmsInput of the logged-in attendee)
CREATE TABLE IF NOT EXISTS Attendees (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    attendeeId TEXT,
    firstName TEXT,
    lastName TEXT,
    title TEXT,
    company TEXT,
    email TEXT,
    cmsInput INTEGER DEFAULT 0,
    qmActive INTEGER DEFAULT 1
);

-- Read by Literal, LoginActivity (loginInstructions, registrationUrl)
CREATE TABLE IF NOT EXISTS Literals (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    literalId TEXT,
    literalKey TEXT,
    AndroidStr TEXT,
    iPhoneStr TEXT,
    WP7Str TEXT,
    BlackBerryStr TEXT,
    WebSiteStr TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by Exhibitor, LandmarkExhibitorLink (company, sortOrder), ExhibitorRowCursorAdapter, ExhibitorRowCursorAdapterWithLogo, InteractiveMapSearchHeaderRowAdapter, ExhibitorSearchActivity, ExhibitorWithLogoSearchActivity, UniversalSearchActivity
CREATE TABLE IF NOT EXISTS Exhibitors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    exhibitorId TEXT,
    company TEXT,
    booth TEXT,
    country TEXT,
    productOrigin TEXT,
    logoUrl TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- Read by Sponsor (getSponsorsBySponsorType), SponsorRowCursorAdapter, SponsorSearchActivity, UniversalSearchActivity
CREATE TABLE IF NOT EXISTS Sponsors (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    sponsorId TEXT,
    name TEXT,
    sponsorType TEXT,
    logoUrl TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- Read by the missing Map (Landmark.getLandmarkByTableAndId, ParentTabDetailsActivity and SubEventDetailsActivity read name)
CREATE TABLE IF NOT EXISTS Maps (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    mapId TEXT,
    name TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by Landmark, Event (getEventsListFilterByTitleWithLandmark), LandmarkEventLink, LandmarkExhibitorLink, InteractiveMapSearchActivity, ParentTabDetailsActivity, SubEventDetailsActivity (tableReference Events, Exhibitor, Sponsor or InfoBooth, tableId that row's object id)
CREATE TABLE IF NOT EXISTS Landmarks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkId TEXT,
    mapId TEXT,
    tableReference TEXT,
    tableId TEXT,
    name TEXT,
    description TEXT,
    type TEXT,
    x INTEGER,
    y INTEGER,
    radius INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- Read by LandmarkEventLink, Event (getEventsByLandmarkId), Landmark (via ParentTabDetailsActivity, SubEventDetailsActivity), InteractiveMapSearchActivity
CREATE TABLE IF NOT EXISTS LandmarkEventLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkEventLinkId TEXT,
    landmarkId TEXT,
    eventId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by LandmarkExhibitorLink, InteractiveMapSearchActivity
CREATE TABLE IF NOT EXISTS LandmarkExhibitorLinks (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    landmarkExhibitorLinkId TEXT,
    landmarkId TEXT,
    exhibitorId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by Document, DocumentDetailsFragmentActivity, ParentTabDetailsActivity, SubEventDetailsActivity, UniversalSearchActivity
CREATE TABLE IF NOT EXISTS Documents (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    documentId TEXT,
    title TEXT,
    description TEXT,
    documentUrl TEXT,
    smallImageUrl TEXT,
    eventId TEXT,
    categoryType TEXT,
    categoryTypeOrder INTEGER,
    sortOrder INTEGER,
    publish INTEGER DEFAULT 1,
    qmActive INTEGER DEFAULT 1
);

-- Read by Survey, SurveySession, SurveysModule, SurveyRowPopulator, SurveyDetailsActivity
CREATE TABLE IF NOT EXISTS Surveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyId TEXT,
    title TEXT,
    sortOrder INTEGER,
    isPoll INTEGER DEFAULT 0,
    qmActive INTEGER DEFAULT 1
);

-- Read by SurveySession, SurveyFactory, SurveyListFragment, survey.ParentActivity, EventSurveysFragment, SurveyRowPopulator, SurveyDetailsActivity (surveyTemplateEventLinkId, which SurveySession(String) queries, holds the surveySessionId)
CREATE TABLE IF NOT EXISTS SurveySessions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveySessionId TEXT,
    surveyTemplateEventLinkId TEXT,
    surveyId TEXT,
    eventId TEXT DEFAULT '',
    url TEXT,
    startTime TEXT,
    endTime TEXT,
    sortOrder INTEGER,
    publish INTEGER DEFAULT 1,
    multipleSubmission INTEGER DEFAULT 0,
    qmActive INTEGER DEFAULT 1
);

-- Read by SurveyQuestion, SurveyFactory, SurveyDetailsActivity (type RADIO_BUTTONS, CHECK_BOXES or OPEN_ENDED)
CREATE TABLE IF NOT EXISTS SurveyQuestions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionId TEXT,
    title TEXT,
    type TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by SurveyQuestionsSurvey (isRequired) and SurveyQuestion (getSurveyQuestionsBySurveyId orders by sortOrder), SurveyFactory
CREATE TABLE IF NOT EXISTS SurveyQuestionsSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyQuestionsSurveyId TEXT,
    surveyId TEXT,
    surveyQuestionId TEXT,
    isRequired INTEGER DEFAULT 0,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);

-- Read by SurveyAnswer, SurveyFactory, SurveyDetailsActivity
CREATE TABLE IF NOT EXISTS SurveyAnswers (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyAnswerId TEXT,
    surveyQuestionId TEXT,
    title TEXT,
    sortOrder INTEGER,
    qmActive INTEGER DEFAULT 1
);
