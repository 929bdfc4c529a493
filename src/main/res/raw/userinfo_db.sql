-- UserInfoDB.db, the user's own rows: run when the file is opened. No semicolon may appear except at the end of a statement.
-- Read by MySchedule, MySchedulesModule, PrivateEventsModule, Event, Document, SurveySession, MyScheduleActivity, PrivateEventComposeActivity, MyMeetingListFragment, ParentTabDetailsActivity, SubEventDetailsActivity (startTime/endTime Unix seconds for events and meetings, HH:mm for private events, date yyyy-MM-dd)
CREATE TABLE IF NOT EXISTS MySchedules (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myScheduleId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    title TEXT,
    location TEXT,
    date TEXT,
    startTime TEXT,
    endTime TEXT,
    isPrivateEvent INTEGER DEFAULT 0,
    userAdded INTEGER DEFAULT 0,
    itId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by SurveyResponse, SurveyFactory, SurveyDetailsActivity
CREATE TABLE IF NOT EXISTS SurveyResponses (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    surveyResponseId TEXT,
    surveySessionId TEXT,
    surveyQuestionId TEXT,
    surveyAnswerId TEXT,
    attendeeId TEXT,
    answer TEXT,
    time TEXT,
    sent INTEGER DEFAULT 0,
    qmActive INTEGER DEFAULT 1
);

-- Read by CompletedSurvey, SurveySession (isCompleted), SurveysModule, SurveyDetailsActivity
CREATE TABLE IF NOT EXISTS CompletedSurveys (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    completedSurveyId TEXT,
    surveySessionId TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by CompletedPoll, SurveySession (isCompleted), SurveysModule, SurveyDetailsActivity
CREATE TABLE IF NOT EXISTS CompletedPolls (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    completedPollId TEXT,
    surveySessionId TEXT,
    surveyQuestionId TEXT,
    attendeeId TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by the missing MyFavourite, DocumentDetailsFragmentActivity, Document.getDocuments (objectId)
CREATE TABLE IF NOT EXISTS MyFavourites (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    myFavouriteId TEXT,
    objectId TEXT,
    objectType TEXT,
    attendeeId TEXT,
    title TEXT,
    qmActive INTEGER DEFAULT 1
);

-- Read by the missing Meeting and QuickMeetingFactory, MyMeetingListFragment, MySchedule.create(Meeting) (one row per invite, ownerId invites attendeeId, response pending, accepted or declined, times Unix seconds)
CREATE TABLE IF NOT EXISTS Meetings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    meetingId TEXT,
    ownerId TEXT,
    attendeeId TEXT,
    title TEXT,
    location TEXT,
    meetingDate TEXT,
    startTime INTEGER,
    endTime INTEGER,
    response TEXT,
    qmActive INTEGER DEFAULT 1
);
