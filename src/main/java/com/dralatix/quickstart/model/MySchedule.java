/*
 * Models a schedule entry in the user database. Each row points by ObjectId and ObjectType at an
 * event or a meeting, and keeps its own copy of title, date and times. Records are loaded by id or
 * key columns, built from an attendee-event link or sync JSON, or filled from a Meeting or Event
 * by create; save, delete and invalidate come from the ActiveRecord superclass. Static queries
 * return cursors of the current or a given attendee's rows, and getMySchedules(Cursor) or
 * getMySchedulesAndHeaders turn a cursor into lists. The static mode checks read the global
 * MYSCHEDULE_TYPE_OPTION and MYSCHEDULE_READ_ONLY settings, and parseType can write the latter.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.conference.event.myschedule.MyScheduleActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingFragmentTabActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySchedule extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MySchedules.toString();

    public static final String MyScheduleId = "myScheduleId";
    public static final String Title = "title";
    public static final String Location = "location";
    public static final String Date = "date";
    public static final String IsPrivateEvent = "isPrivateEvent";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";
    public static final String AttendeeId = "attendeeId";
    public static final String UserAdded = "userAdded";
    public static final String ItId = "itId";

    /**
     * Set only by getMySchedulesAndHeaders: true marks a copy of a row that stands for a section
     * header, and false marks a normal row.
     */
    public boolean isHeader = false;

    public static enum TYPE_LISTING {
        SYNC_MY_SCHEDULE,
        ENABLE_QUICK_MEETING,
        SCHEDULE_AND_MEETING,
        NONE
    }

    /**
     * local is the fallback for any string parseType does not recognise; any other value makes
     * isMyScheduleViaCMS and isMyScheduleDownloadNeeded return true.
     */
    public static enum MYSCHEDULE_TYPE {
        local,
        oneWay,
        twoWay
    }

    /**
     * Exact constant names such as "twoWay" resolve through valueOf; other strings are matched
     * against fixed labels. The four longer labels also set the global read-only flag. For
     * example, "1 way sync. Sync'd items can be deleted from device" gives oneWay and sets
     * MYSCHEDULE_READ_ONLY to false, while "two way sync" gives twoWay and leaves the flag as it
     * was. Any other string falls back to local.
     */
    public static MYSCHEDULE_TYPE parseType(String myScheduleTypeString) {
        MYSCHEDULE_TYPE type;
        try {
            type = MYSCHEDULE_TYPE.valueOf(myScheduleTypeString);
        } catch (IllegalArgumentException e) {
            if ("two way sync".equals(myScheduleTypeString)) {
                type = MYSCHEDULE_TYPE.twoWay;
            } else if ("one way sync".equals(myScheduleTypeString)) {
                type = MYSCHEDULE_TYPE.oneWay;
            } else if ("2 way sync. Sync'd items cannot be deleted from device".equals(myScheduleTypeString)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = true;
                type = MYSCHEDULE_TYPE.twoWay;
            } else if ("2 way sync. Sync'd items can be deleted from device".equals(myScheduleTypeString)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = false;
                type = MYSCHEDULE_TYPE.twoWay;
            } else if ("1 way sync. Sync'd items cannot be deleted from device".equals(myScheduleTypeString)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = true;
                type = MYSCHEDULE_TYPE.oneWay;
            } else if ("1 way sync. Sync'd items can be deleted from device".equals(myScheduleTypeString)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = false;
                type = MYSCHEDULE_TYPE.oneWay;
            } else {
                type = MYSCHEDULE_TYPE.local;
            }
        }
        return type;
    }

    /**
     * Creates an empty record with no cursor, ready to be filled with setValue and saved.
     */
    public MySchedule() {
        super(TABLE_NAME, "UserInfoDB.db");
    }

    public MySchedule(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");
        // The numeric id is appended unquoted, since a long carries no quote characters.
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id).execute();
    }

    public MySchedule(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }

    public MySchedule(Cursor cursor, int cursorPosition) {
        super(TABLE_NAME, cursor, cursorPosition, "UserInfoDB.db");
    }

    public MySchedule(String myScheduleId) {
        super(TABLE_NAME, "UserInfoDB.db");
        // sqlEscapeString quotes and escapes the id, so a value such as "a'b" stays a single
        // literal.
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(MyScheduleId + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(myScheduleId)))
                .execute();
    }

    public MySchedule(String eventId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        // Filters on ObjectId but not ObjectType, so a meeting row with the same object id can
        // also match.
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, eventId);
        // An empty or null attendeeId drops the attendee filter, and the query then matches that
        // object's rows for every attendee.
        if (!TextUtils.isEmpty(attendeeId)) {
            qb.setWhereClause(AttendeeId, attendeeId);
        }
        mCursor = qb.execute();
    }

    public MySchedule(String objectId, String objectType, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, objectId)
                .setWhereClause(ObjectType, objectType)
                .setWhereClause(AttendeeId, attendeeId)
                .execute();
    }

    public MySchedule(JSONObject jsonObject, String keyColumn) {
        super(jsonObject, TABLE_NAME, "UserInfoDB.db");
        // The record is forced to the MySchedules object name whatever type the JSON carried, so
        // rows imported this way are told apart from those created for events and meetings.
        if (!Database.TABLES_INFO.TABLES.MySchedules.getObjectName().equals(getString(ObjectType))) {
            setValue(ObjectType, Database.TABLES_INFO.TABLES.MySchedules.getObjectName());
        }
    }

    /**
     * Rows whose UserAdded flag is false, such as those built from event links below, count as
     * read-only; rows marked by create as user-added do not.
     */
    public boolean isReadOnly() {
        return !getBoolean(UserAdded);
    }

    /**
     * Looks up the row for the link's event and attendee. When none exists, it builds a new one
     * keyed by attendeeEventLinkId or, failing that, "eventId-attendeeId"; for example, event 42
     * and attendee 7 give "42-7". The record is not saved here, so the caller decides whether to
     * save it.
     */
    public static MySchedule getMyScheduleFRomAttendeeEventLink(AttendeeEventLink eventLink) {
        MySchedule myScheduleItem = new MySchedule(eventLink.getString("eventId"), eventLink.getString("attendeeId"));
        if (!myScheduleItem.exists()) {
            // The empty lookup record is invalidated before the variable is pointed at a fresh
            // one.
            myScheduleItem.invalidate();
            myScheduleItem = new MySchedule();
            String myScheduleId = eventLink.getString("attendeeEventLinkId");
            if (TextUtils.isEmpty(myScheduleId)) {
                myScheduleId = eventLink.getString("eventId") + "-" + eventLink.getString("attendeeId");
            }
            myScheduleItem.setValue(MyScheduleId, myScheduleId);
            myScheduleItem.setValue(ObjectId, eventLink.getString("eventId"));
            myScheduleItem.setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
            myScheduleItem.setValue(AttendeeId, eventLink.getString("attendeeId"));
            myScheduleItem.setValue(UserAdded, "0");
            myScheduleItem.setValue(ItId, eventLink.getString("itId"));
        }
        // The link's qmActive is copied first and then forced to "0" below unless the event exists
        // and is itself active, so the row stays active only when both flags are on.
        myScheduleItem.setValue("qmActive", eventLink.getInt("qmActive"));
        // The Event is loaded even when the details are already present, because its qmActive is
        // checked below.
        Event event = new Event(eventLink.getString("eventId"));
        // fill in the event details when the schedule item lacks them
        if (TextUtils.isEmpty(myScheduleItem.getString(Title)) || TextUtils.isEmpty(myScheduleItem.getString(StartTime))) {
            myScheduleItem.setValue(Title, event.getString("title"));
            myScheduleItem.setValue(Date, event.getString("eventDate"));
            myScheduleItem.setValue(StartTime, event.getString("startTime"));
            myScheduleItem.setValue(EndTime, event.getString("endTime"));
        }
        if (!(event.exists() && event.getBoolean("qmActive"))) {
            myScheduleItem.setValue("qmActive", "0");
        }
        // Released once its fields have been copied.
        event.invalidate();
        return myScheduleItem;
    }

    /**
     * Applies one synced attendee-event link. With qmActive 1 and an existing event, the row is
     * created or updated and then saved; with qmActive 0, an existing row whose UserAdded is 0 is
     * deleted. A link to an event missing locally is ignored, and so is an inactive link with no
     * row.
     */
    public static void insertMyScheduleFromJSON(JSONObject jsonObject) throws Exception {
        String eventId = jsonObject.getString("eventId");
        int userAdded = 0;

        // The lookup uses the signed-in user's attendee id, while the saved row takes its
        // attendeeId from the JSON.
        MySchedule myScheduleItem = new MySchedule(eventId, User.getUserAttendeeId());
        // JSONObject.getInt throws if qmActive is absent or not numeric, and the exception leaves
        // the method, as a missing eventId already would.
        if (jsonObject.getInt("qmActive") == 1) {
            Event event = new Event(eventId);
            if (event.exists()) {
                if (!myScheduleItem.exists()) {
                    myScheduleItem.invalidate();
                    myScheduleItem = new MySchedule();
                }
                // The key rule is the same as in getMyScheduleFRomAttendeeEventLink: the link id,
                // or else "eventId-attendeeId".
                String myScheduleId = jsonObject.getString("attendeeEventLinkId");
                if (TextUtils.isEmpty(myScheduleId)) {
                    myScheduleId = jsonObject.getString("eventId") + "-" + jsonObject.getString("attendeeId");
                }

                // Event details are copied only when the row lacks a title or a start time, so
                // details already stored on an existing row are kept.
                if (TextUtils.isEmpty(myScheduleItem.getString(Title)) || TextUtils.isEmpty(myScheduleItem.getString(StartTime))) {
                    myScheduleItem.setValue(Title, event.getString("title"));
                    myScheduleItem.setValue(Date, event.getString("eventDate"));
                    myScheduleItem.setValue(StartTime, event.getString("startTime"));
                    myScheduleItem.setValue(EndTime, event.getString("endTime"));
                }
                // The key columns are always rewritten, so an existing row found by event and
                // attendee takes the JSON's link id and attendee.
                myScheduleItem.setValue(MyScheduleId, myScheduleId);
                myScheduleItem.setValue(ObjectId, jsonObject.getString("eventId"));
                myScheduleItem.setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
                myScheduleItem.setValue(AttendeeId, jsonObject.getString("attendeeId"));
                myScheduleItem.setValue(UserAdded, userAdded);
                myScheduleItem.setValue("qmActive", jsonObject.getInt("qmActive"));
                myScheduleItem.setValue(ItId, jsonObject.getString("itId"));
                myScheduleItem.save();
            }
            event.invalidate();
        } else if (jsonObject.getInt("qmActive") == 0 && myScheduleItem.exists()) {
            // Only rows not added by the user are removed; user-added rows stay.
            if (myScheduleItem.getInt(MySchedule.UserAdded) == 0) {
                myScheduleItem.delete();
            }
            if (myScheduleItem.getInt(UserAdded) == 1 && userAdded == 1) {
                myScheduleItem.delete();
            }
        }
        // Runs on every path, whether the record was saved, deleted or left alone.
        myScheduleItem.invalidate();
    }

    /**
     * Returns the current user's rows together with the columns of the matching event, if any. The
     * left outer join keeps rows with no matching event, such as meeting rows, with their event
     * columns null. Rows are ordered by the schedule row's own date, start, end and title.
     */
    public static Cursor getMySchedules() {
        // Called before the query, which names the event table under the ConferenceDB prefix.
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        return new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB." + Event.TABLE_NAME, "eventId", MySchedule.ObjectId)
                .setWhere(AttendeeId + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(User.getUserAttendeeId())))
                .setOrderBy(TABLE_NAME + "." + Date, TABLE_NAME + "." + StartTime, TABLE_NAME + "." + EndTime, Title)
                .execute();
    }

    /**
     * Unlike the no-argument version, the inner join drops rows without a matching event and keeps
     * only events whose qmActive is 1. Ordering uses the event's date and times rather than the
     * row's copies.
     */
    public static Cursor getMySchedules(String attendeeId) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        return new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB." + Event.TABLE_NAME, "eventId", MySchedule.ObjectId)
                .setWhereClause(AttendeeId, attendeeId)
                .setWhereClause(Event.TABLE_NAME + ".qmActive", "1")
                .setOrderBy(Event.TABLE_NAME + ".eventDate", Event.TABLE_NAME + ".startTime", Event.TABLE_NAME + ".endTime", Title)
                .execute();
    }

    /**
     * Filters and orders on the row's own qmActive, date and time columns, so the event table is
     * not joined.
     */
    public static Cursor getAllMySchedules(String attendeeId) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        return new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(AttendeeId, attendeeId)
                .setWhereClause("qmActive", "1")
                .setOrderBy(MySchedule.Date, MySchedule.StartTime, MySchedule.EndTime, MySchedule.Title)
                .execute();
    }

    /**
     * Removes every row tied to an event and leaves meeting rows and other types in place.
     */
    public static void deleteMySchedulesOnly() {
        deleteMySchedulesByObjectType(Database.TABLES_INFO.TABLES.Events.getObjectName());
    }

    /**
     * Any failure is printed and swallowed, so callers cannot tell whether rows were removed.
     */
    public static void deleteMySchedulesByObjectType(String objectType) {
        Database db = Database.getInstance(Globals.context, "UserInfoDB.db");
        try {
            db.delete(TABLE_NAME, ObjectType, objectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills this record from a meeting as a user-added row and returns it unsaved, so calls can be
     * chained before save.
     */
    public MySchedule create(Meeting meeting, String userAttendeeId) throws Exception {
        setValue(AttendeeId, userAttendeeId);
        setValue(ObjectId, meeting.getString("meetingId"));
        setValue(Date, meeting.getString("meetingDate"));
        setValue(StartTime, meeting.getString("startTime"));
        setValue(EndTime, meeting.getString("endTime"));
        setValue(Title, meeting.getString("title"));
        setValue(MyScheduleId, "" + new Long(System.currentTimeMillis()));
        setValue(ObjectType, Database.TABLES_INFO.TABLES.Meetings.getObjectName());
        setValue(UserAdded, "1");
        return this;
    }

    /**
     * Works like the meeting version, but the row points at the event id and type; being
     * user-added, isReadOnly returns false for it.
     */
    public MySchedule create(Event event, String userAttendeeId) throws Exception {
        setValue(AttendeeId, userAttendeeId);
        setValue(ObjectId, event.getString("eventId"));
        setValue(Date, event.getString("eventDate"));
        setValue(StartTime, event.getString("startTime"));
        setValue(EndTime, event.getString("endTime"));
        setValue(Title, event.getString("title"));
        // The id is the current time in milliseconds, as for meetings, e.g. 1700000000123.
        setValue(MyScheduleId, "" + new Long(System.currentTimeMillis()));
        setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
        setValue(UserAdded, "1");
        return this;
    }

    /**
     * Builds one record per row, each bound to its cursor position. An empty cursor gives an empty
     * list; otherwise the cursor ends past the last row.
     */
    public static ArrayList<MySchedule> getMySchedules(Cursor c) {
        ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                MySchedule myScheduleItem = new MySchedule(c, i);
                myScheduleList.add(myScheduleItem);
                c.moveToNext();
            }
        }
        return myScheduleList;
    }

    /**
     * Prefix length used to group rows under headers; -1 means not yet set, and values are then
     * compared whole.
     */
    private static int NUMBER_OF_CHARARCTERS_FOR_HEADER = -1;

    /**
     * Builds a display list in which each new group starts with a header copy of its first row,
     * followed by that row itself. Rows are grouped by the first N characters of the
     * dataRowForHeader column. For example, with N = 3 the values "abc1", "abc2", "abd1" give
     * header, abc1, abc2, header, abd1. A value shorter than N is compared whole, and an empty
     * value always starts its own header.
     */
    public static ArrayList<MySchedule> getMySchedulesAndHeaders(Cursor c, String dataRowForHeader, int numberOfCharacters) throws NoSuchFieldException {
        ArrayList<MySchedule> myScheduleList = new ArrayList<MySchedule>();
        // The prefix length is static and set only once, so a later call with a different positive
        // length still uses the first one.
        setNumberOfCharactersForHeader(numberOfCharacters);
        String dividerText = "";
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                MySchedule myScheduleItem = new MySchedule(c, i);
                try {
                    String objectValue = myScheduleItem.getString(dataRowForHeader);
                    if (MySchedule.getNumberOfCharactersForHeader() > 0 && objectValue.length() >= MySchedule.getNumberOfCharactersForHeader()) {
                        objectValue = objectValue.substring(0, MySchedule.getNumberOfCharactersForHeader());
                    }
                    if (objectValue.equals(dividerText) && objectValue.length() > 0) {
                        myScheduleItem.isHeader = false;
                        myScheduleList.add(myScheduleItem);
                    } else {
                        dividerText = objectValue;
                        myScheduleItem.isHeader = true;
                        myScheduleList.add(myScheduleItem);
                        // A second record for the same position keeps the header and the row as
                        // separate objects, each with its own isHeader flag.
                        myScheduleItem = new MySchedule(c, i);
                        myScheduleItem.isHeader = false;
                        myScheduleList.add(myScheduleItem);
                    }
                    c.moveToNext();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return myScheduleList;
    }

    public static int getNumberOfCharactersForHeader() {
        return NUMBER_OF_CHARARCTERS_FOR_HEADER;
    }

    /**
     * Keeps the first positive value for the life of the class; zero or negative values are
     * ignored.
     */
    private static void setNumberOfCharactersForHeader(int numberOfCharacters) {
        if (NUMBER_OF_CHARARCTERS_FOR_HEADER < 0 && numberOfCharacters > 0)
            NUMBER_OF_CHARARCTERS_FOR_HEADER = numberOfCharacters;
    }

    @Override
    public String getHeaderText() {
        // Header text is the row's own date copy, not the joined event's date.
        return getString(MySchedule.Date);
    }

    public static boolean isMyScheduleLocal() {
        return MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }

    public static boolean isMyScheduleViaCMS() {
        // Returns true for oneWay and twoWay, and also when the option is null, since the test
        // compares only against local.
        return !MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }

    public static boolean isMyScheduleDownloadNeeded() {
        // Gives the same answer as isMyScheduleViaCMS.
        return !MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }

    public static boolean isMyScheduleIsReadonly() {
        // Returns the flag as last written by parseType, or as it was before if no long label has
        // been parsed.
        return Globals.SETTINGS.MYSCHEDULE_READ_ONLY;
    }

    public static boolean isMyScheduleSupportedInApp() {
        // True when any one of the three schedule screens is among the app's components.
        return Globals.componentsContain(MyScheduleActivity.class) || Globals.componentsContain(MyScheduleAndMeetingPagerActivity.class) || Globals.componentsContain(MyScheduleAndMeetingFragmentTabActivity.class);
    }

    public static boolean isMyScheduleReadOnce() {
        // Always returns false.
        return false;
    }
}
