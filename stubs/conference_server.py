"""Stand-in for the conference web service and database server (not the real service).

One process, Python standard library only, all state in memory. Usage:

    python3 stubs/conference_server.py PORT      (PORT 0 picks a free port)

It listens on 127.0.0.1 and prints one line, its base URL (http://127.0.0.1:<port>/), once it
serves. Data: stubs/conference_data.json (tables by name, the vintage, the time zone, and the
attendees' starting schedule links, private events and meetings). Schema:
src/main/res/raw/conference_db.sql (conference content) and userinfo_db.sql (Meetings columns).

Routes
  POST /service          JSON-RPC: {"id": n, "method": name, "params": [...]} answers
                         {"id": n, "result": {...}} with HTTP 200. A call that cannot be served
                         answers {"isError": "<message>"} as its result.
  POST /db               the whole conference database: an SQLite file built at start from
                         conference_db.sql and the data, gzipped (Content-Encoding: gzip),
                         Last-Modified = the data's vintage.
  GET /documents/<name>  a file of stubs/documents/ (404 when absent).

Data rules: a key that starts with "_" is the server's own and never leaves it (_modified, the
row's change time in Unix seconds, defaults to its table's _modified; SurveySessions _startDays
and _endDays give the answer window in days from today, written as yyyy-MM-dd HH:mm:ss in the
conference time zone at start; surveyTemplateEventLinkId defaults to the surveySessionId). A
documentUrl that is not absolute is resolved against the server's own base URL. Columns that the
schema does not have (such as the attendees' password) stay on the server.

Authentication: login gives a token. Calls marked [auth] need the header
"Authorization: Bearer <token>"; the attendee is the one of that token. The token that the app
also sends as the first param is not read.

Methods (params in the order the app sends them -> result)
  checkDBUpdates(contextGuid, lastUpdateTime)
      -> {"isUpdateAvailable": bool, "deltaSize": rows changed after lastUpdateTime,
          "timezoneId": "America/Chicago", "vintage": unix seconds}
         lastUpdateTime is Unix seconds as a string ("0" at first); an update is available when
         it is older than the vintage.
  downloadDeltaDB(contextGuid, lastUpdateTime)
      -> {"<TableName>": [{column: value, ...}, ...], ..., "vintage": unix seconds}
         only the rows changed after lastUpdateTime, with their object id column and no _id.
  login(username, password, ...)
      -> {"Attendee": {<Attendees columns>, "token": "<new token>"}}
         username is the attendee's email, compared without case.
         Fails with "Invalid username or password".
  forgetPassword(email, ...) -> {"isOk": true}, or isError for an unknown address.
  getMySchedule(token, contextGuid) [auth]
      -> {"AttendeeEventLinks": [{"attendeeEventLinkId", "itId", "attendeeId", "eventId",
          "qmActive"}]}   (removed links stay listed with qmActive 0)
  AddRemoveMySchedule(token, id, "Add"|"Remove", contextGuid) [auth]
      -> {"isOk": true, "itId": "<link itId>"}
         Add: id is an eventId. Remove: id is the link's itId (an eventId is taken too).
  getPrivateEvents(token) [auth]
      -> {"PrivateEvents": [{"itId", "title", "eventDate" (yyyy-MM-dd), "startTime" (HH:mm),
          "endTime" (HH:mm), "location", "type": "private"}]}
  AddPrivateEvent(token, title, date, startTime, endTime, location) [auth]
      -> {"isOk": true, "itId": ...}   date "yyyy-M-d" (a trailing space is allowed), times "H:mm"
  UpdatePrivateEvent(token, itId, title, date, startTime, endTime, location) [auth]
      -> {"isOk": true, "itId": ...}
  DeletePrivateEvent(token, itId) [auth] -> {"isOk": true, "itId": ...}
  submitSurvey(token, surveySessionId, [[surveyQuestionId, surveyAnswerId or text], ...],
               contextGuid)
      -> {"isOk": true}   refused outside the session's window, for a question or answer that
         is not the survey's, a missing required question (surveys), or a logged-in attendee's
         repeat submission when the session has multipleSubmission 0. Without a login the
         answers are kept with attendeeId "".
  getCompletedSurveys(token, contextGuid) [auth]
      -> {"CompletedSurveys": [{"surveySessionId", "attendeeId", "sentTime"}]}  (surveys, not polls)
  getSurveyResults(token) [auth]
      -> {"SurveyResults": [{"answer", "attendeeId", "sentTime", "surveyQuestionId", "surveyId",
          "surveyAnswerId", "surveySessionId"}]}   one per answer given (answer is the choice's
         title or the open text; surveyAnswerId "" for open text; sentTime Unix milliseconds)
  getSurveyResultsSurveySessionIds(token) [auth]
      -> {"SurveyResults": [{"surveySessionId"}]}   the survey (not poll) sessions submitted
  submitPost(token, content, eventId, contextGuid) [auth] -> {"isOk": true}
  getMyMeetings(token, ...) [auth]
      -> {"Meetings": [{<Meetings columns of userinfo_db.sql>}]}   the invites to the attendee
         (attendeeId) and the answers to the attendee's invites (ownerId)
"""

import datetime
import email.utils
import gzip
import json
import mimetypes
import os
import re
import secrets
import sqlite3
import sys
import tempfile
import threading
import time
import zoneinfo
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STUBS = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(STUBS)
CONFERENCE_SQL = os.path.join(ROOT, "src", "main", "res", "raw", "conference_db.sql")
USERINFO_SQL = os.path.join(ROOT, "src", "main", "res", "raw", "userinfo_db.sql")
DATA_FILE = os.path.join(STUBS, "conference_data.json")
DOCUMENTS = os.path.join(STUBS, "documents")


class RpcError(Exception):
    """A call the server cannot serve; its message goes back as isError."""


def schema_columns(sql_file):
    """Columns of every table of a schema file, without _id, in schema order."""
    db = sqlite3.connect(":memory:")
    with open(sql_file, encoding="utf-8") as f:
        db.executescript(f.read())
    tables = [r[0] for r in db.execute(
        "SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'sqlite_sequence'")]
    columns = {t: [r[1] for r in db.execute("PRAGMA table_info(%s)" % t) if r[1] != "_id"] for t in tables}
    db.close()
    return columns


def param(params, index, required=True):
    """The params entry at index as text; null and a missing optional entry give ""."""
    if index >= len(params):
        if required:
            raise RpcError("Missing parameter %d" % (index + 1))
        return ""
    value = params[index]
    if value is None:
        return ""
    if isinstance(value, (dict, list)):
        raise RpcError("Parameter %d must be text" % (index + 1))
    return str(value)


class Conference:
    """The data and the per-attendee state behind all routes."""

    def __init__(self, base_url):
        self.base_url = base_url
        with open(DATA_FILE, encoding="utf-8") as f:
            data = json.load(f)
        self.vintage = int(data["vintage"])
        self.timezone_id = data["timezoneId"]
        try:
            self.tz = zoneinfo.ZoneInfo(self.timezone_id)
        except zoneinfo.ZoneInfoNotFoundError:
            # A machine without time zone data: the conference's daylight-saving offset.
            self.tz = datetime.timezone(datetime.timedelta(hours=-5))
        self.columns = schema_columns(CONFERENCE_SQL)
        self.meeting_columns = schema_columns(USERINFO_SQL)["Meetings"]
        # table -> list of (modified, row as the database holds it)
        self.tables = {}
        for table, content in data["tables"].items():
            if table not in self.columns:
                raise ValueError("Table %s is not in %s" % (table, CONFERENCE_SQL))
            default_modified = int(content["_modified"])
            self.tables[table] = [(int(row.get("_modified", default_modified)), self._prepare(table, row))
                                  for row in content["rows"]]
        self.passwords = {row["attendeeId"]: row["password"] for row in data["tables"]["Attendees"]["rows"]}

        self.lock = threading.Lock()
        self.tokens = {}
        self.links = [dict(link, qmActive=1) for link in data["attendeeEventLinks"]]
        self.private_events = [dict(event) for event in data["privateEvents"]]
        self.meetings = [dict(meeting) for meeting in data["meetings"]]
        self.responses = []
        self.posts = []
        self.next_number = 5001
        self.last_sent_ms = 0
        self.db_gzip = self._build_database()

    # ---- data ----

    def _prepare(self, table, row):
        row = dict(row)
        if table == "SurveySessions":
            today = datetime.datetime.now(self.tz).date()
            start = today + datetime.timedelta(days=row["_startDays"])
            end = today + datetime.timedelta(days=row["_endDays"])
            row["startTime"] = start.strftime("%Y-%m-%d") + " 00:00:00"
            row["endTime"] = end.strftime("%Y-%m-%d") + " 23:59:59"
            row.setdefault("surveyTemplateEventLinkId", row["surveySessionId"])
        row.setdefault("qmActive", 1)
        if table == "Documents" and row.get("documentUrl") and not re.match(r"^[a-z]+://", row["documentUrl"]):
            row["documentUrl"] = self.base_url + row["documentUrl"].lstrip("/")
        return {column: row[column] for column in self.columns[table] if column in row}

    def _build_database(self):
        folder = tempfile.mkdtemp(prefix="conference_server_")
        path = os.path.join(folder, "ConferenceDB.db")
        db = sqlite3.connect(path)
        with open(CONFERENCE_SQL, encoding="utf-8") as f:
            db.executescript(f.read())
        for table, rows in self.tables.items():
            for _, row in rows:
                names = list(row)
                db.execute("INSERT INTO %s (%s) VALUES (%s)" % (table, ", ".join(names), ", ".join("?" * len(names))),
                           [row[n] for n in names])
        db.commit()
        db.close()
        with open(path, "rb") as f:
            content = f.read()
        os.remove(path)
        os.rmdir(folder)
        return gzip.compress(content)

    def find(self, table, column, value):
        for _, row in self.tables.get(table, []):
            if row.get(column) == value:
                return row
        return None

    def find_active(self, table, column, value):
        row = self.find(table, column, value)
        return row if row is not None and row.get("qmActive", 1) == 1 else None

    def new_id(self, prefix):
        self.next_number += 1
        return "%s%d" % (prefix, self.next_number)

    def attendee_for(self, authorization):
        match = re.match(r"^Bearer\s+(\S+)$", authorization or "")
        return self.tokens.get(match.group(1)) if match else None

    # ---- database updates ----

    def changed_after(self, last_update_time):
        try:
            since = int(float(last_update_time))
        except ValueError:
            raise RpcError("Bad lastUpdateTime: %s" % last_update_time)
        return {table: [row for modified, row in rows if modified > since] for table, rows in self.tables.items()}

    def check_db_updates(self, params, attendee):
        last = param(params, 1)
        changed = self.changed_after(last)
        available = int(float(last)) < self.vintage
        return {"isUpdateAvailable": available,
                "deltaSize": sum(len(rows) for rows in changed.values()) if available else 0,
                "timezoneId": self.timezone_id,
                "vintage": self.vintage}

    def download_delta_db(self, params, attendee):
        result = {table: rows for table, rows in self.changed_after(param(params, 1)).items() if rows}
        result["vintage"] = self.vintage
        return result

    # ---- login ----

    def login(self, params, attendee):
        username = param(params, 0).strip().lower()
        password = param(params, 1)
        for _, row in self.tables["Attendees"]:
            if row.get("email", "").lower() == username and row.get("qmActive", 1) == 1 \
                    and self.passwords.get(row["attendeeId"]) == password:
                token = secrets.token_hex(16)
                self.tokens[token] = row["attendeeId"]
                return {"Attendee": dict(row, token=token)}
        raise RpcError("Invalid username or password")

    def forget_password(self, params, attendee):
        email_address = param(params, 0).strip().lower()
        if not email_address or not any(row.get("email", "").lower() == email_address
                                        for _, row in self.tables["Attendees"]):
            raise RpcError("No attendee is registered with that email address")
        return {"isOk": True}

    # ---- My Schedule ----

    def get_my_schedule(self, params, attendee):
        return {"AttendeeEventLinks": [dict(link) for link in self.links if link["attendeeId"] == attendee]}

    def add_remove_my_schedule(self, params, attendee):
        object_id = param(params, 1)
        action = param(params, 2)
        mine = [link for link in self.links if link["attendeeId"] == attendee]
        if action == "Add":
            if self.find_active("Events", "eventId", object_id) is None:
                raise RpcError("Unknown event: %s" % object_id)
            link = next((l for l in mine if l["eventId"] == object_id), None)
            if link is None:
                link = {"attendeeEventLinkId": self.new_id("AEL"), "itId": self.new_id("IT"),
                        "attendeeId": attendee, "eventId": object_id, "qmActive": 1}
                self.links.append(link)
            link["qmActive"] = 1
        elif action == "Remove":
            link = next((l for l in mine if l["qmActive"] == 1 and object_id and object_id in (l["itId"], l["eventId"])), None)
            if link is None:
                raise RpcError("Not in My Schedule: %s" % object_id)
            link["qmActive"] = 0
        else:
            raise RpcError("Unknown action: %s" % action)
        return {"isOk": True, "itId": link["itId"]}

    # ---- private events ----

    @staticmethod
    def _date(text):
        match = re.match(r"^\s*(\d{4})-(\d{1,2})-(\d{1,2})\s*$", text)
        try:
            return datetime.date(int(match.group(1)), int(match.group(2)), int(match.group(3))).isoformat()
        except (AttributeError, ValueError):
            raise RpcError("Bad date: %s" % text)

    @staticmethod
    def _time(text):
        match = re.match(r"^\s*(\d{1,2}):(\d{1,2})\s*$", text)
        if match is None or int(match.group(1)) > 23 or int(match.group(2)) > 59:
            raise RpcError("Bad time: %s" % text)
        return "%02d:%02d" % (int(match.group(1)), int(match.group(2)))

    def _private_fields(self, params, first):
        title = param(params, first).strip()
        if not title:
            raise RpcError("A private event needs a title")
        start = self._time(param(params, first + 2))
        end = self._time(param(params, first + 3))
        if end < start:
            raise RpcError("The event ends before it starts")
        return {"title": title, "eventDate": self._date(param(params, first + 1)), "startTime": start,
                "endTime": end, "location": param(params, first + 4, required=False)}

    def _my_private_event(self, attendee, it_id):
        event = next((e for e in self.private_events if e["attendeeId"] == attendee and e["itId"] == it_id), None)
        if event is None:
            raise RpcError("Unknown private event: %s" % it_id)
        return event

    def get_private_events(self, params, attendee):
        return {"PrivateEvents": [{"itId": e["itId"], "title": e["title"], "eventDate": e["eventDate"],
                                   "startTime": e["startTime"], "endTime": e["endTime"],
                                   "location": e["location"], "type": "private"}
                                  for e in self.private_events if e["attendeeId"] == attendee]}

    def add_private_event(self, params, attendee):
        event = dict(self._private_fields(params, 1), itId=self.new_id("PE"), attendeeId=attendee)
        self.private_events.append(event)
        return {"isOk": True, "itId": event["itId"]}

    def update_private_event(self, params, attendee):
        event = self._my_private_event(attendee, param(params, 1))
        event.update(self._private_fields(params, 2))
        return {"isOk": True, "itId": event["itId"]}

    def delete_private_event(self, params, attendee):
        event = self._my_private_event(attendee, param(params, 1))
        self.private_events.remove(event)
        return {"isOk": True, "itId": event["itId"]}

    # ---- surveys and polls ----

    def submit_survey(self, params, attendee):
        session_id = param(params, 1)
        answers = params[2] if len(params) > 2 else None
        session = self.find_active("SurveySessions", "surveySessionId", session_id)
        if session is None or session.get("publish") != 1:
            raise RpcError("Unknown survey session: %s" % session_id)
        now = datetime.datetime.now(self.tz).strftime("%Y-%m-%d %H:%M:%S")
        if not session["startTime"] <= now <= session["endTime"]:
            raise RpcError("This survey is not open")
        survey = self.find_active("Surveys", "surveyId", session["surveyId"])
        if survey is None:
            raise RpcError("Unknown survey: %s" % session["surveyId"])
        required = {row["surveyQuestionId"]: row.get("isRequired") == 1
                    for _, row in self.tables["SurveyQuestionsSurveys"]
                    if row["surveyId"] == survey["surveyId"] and row.get("qmActive", 1) == 1}
        if not isinstance(answers, list) or not answers:
            raise RpcError("No answers")
        given = []
        for answer in answers:
            if not isinstance(answer, list) or len(answer) != 2:
                raise RpcError("An answer must be [surveyQuestionId, answer]")
            question_id, value = str(answer[0]), "" if answer[1] is None else str(answer[1])
            question = self.find_active("SurveyQuestions", "surveyQuestionId", question_id)
            if question is None or question_id not in required:
                raise RpcError("Question %s is not part of this survey" % question_id)
            if question["type"] == "OPEN_ENDED":
                if not value.strip():
                    raise RpcError("Question %s has no answer" % question_id)
                given.append((question_id, "", value))
            else:
                choice = self.find_active("SurveyAnswers", "surveyAnswerId", value)
                if choice is None or choice["surveyQuestionId"] != question_id:
                    raise RpcError("Answer %s does not belong to question %s" % (value, question_id))
                given.append((question_id, value, choice["title"]))
        answered = {question_id for question_id, _, _ in given}
        is_poll = survey.get("isPoll") == 1
        if not is_poll:
            missing = [q for q, is_required in required.items() if is_required and q not in answered]
            if missing:
                raise RpcError("Question %s is required" % missing[0])
        if attendee is not None and session.get("multipleSubmission") != 1:
            earlier = [r for r in self.responses if r["attendeeId"] == attendee and r["surveySessionId"] == session_id]
            if earlier and (not is_poll or any(r["surveyQuestionId"] in answered for r in earlier)):
                raise RpcError("Already submitted")
        self.last_sent_ms = max(self.last_sent_ms + 1, int(time.time() * 1000))
        for question_id, answer_id, text in given:
            self.responses.append({"answer": text, "attendeeId": attendee or "", "sentTime": str(self.last_sent_ms),
                                   "surveyQuestionId": question_id, "surveyId": survey["surveyId"],
                                   "surveyAnswerId": answer_id, "surveySessionId": session_id})
        return {"isOk": True}

    def _submitted_survey_sessions(self, attendee):
        """surveySessionId -> latest sentTime, for the attendee's survey (not poll) answers."""
        sessions = {}
        for r in self.responses:
            survey = self.find("Surveys", "surveyId", r["surveyId"])
            if r["attendeeId"] == attendee and survey is not None and survey.get("isPoll") != 1:
                sessions[r["surveySessionId"]] = max(sessions.get(r["surveySessionId"], "0"), r["sentTime"], key=int)
        return sessions

    def get_completed_surveys(self, params, attendee):
        return {"CompletedSurveys": [{"surveySessionId": s, "attendeeId": attendee, "sentTime": sent}
                                     for s, sent in self._submitted_survey_sessions(attendee).items()]}

    def get_survey_results(self, params, attendee):
        return {"SurveyResults": [dict(r) for r in self.responses if r["attendeeId"] == attendee]}

    def get_survey_results_session_ids(self, params, attendee):
        return {"SurveyResults": [{"surveySessionId": s} for s in self._submitted_survey_sessions(attendee)]}

    def submit_post(self, params, attendee):
        content = param(params, 1).strip()
        event_id = param(params, 2)
        if not content:
            raise RpcError("Nothing to post")
        if self.find_active("Events", "eventId", event_id) is None:
            raise RpcError("Unknown event: %s" % event_id)
        self.posts.append({"attendeeId": attendee, "eventId": event_id, "content": content})
        return {"isOk": True}

    # ---- meetings ----

    def get_my_meetings(self, params, attendee):
        return {"Meetings": [{column: m.get(column, 1 if column == "qmActive" else "") for column in self.meeting_columns}
                             for m in self.meetings if attendee in (m["attendeeId"], m["ownerId"])]}

    # ---- dispatch ----

    METHODS = {
        "checkDBUpdates": ("check_db_updates", False),
        "downloadDeltaDB": ("download_delta_db", False),
        "login": ("login", False),
        "forgetPassword": ("forget_password", False),
        "getMySchedule": ("get_my_schedule", True),
        "AddRemoveMySchedule": ("add_remove_my_schedule", True),
        "getPrivateEvents": ("get_private_events", True),
        "AddPrivateEvent": ("add_private_event", True),
        "UpdatePrivateEvent": ("update_private_event", True),
        "DeletePrivateEvent": ("delete_private_event", True),
        "submitSurvey": ("submit_survey", False),
        "getCompletedSurveys": ("get_completed_surveys", True),
        "getSurveyResults": ("get_survey_results", True),
        "getSurveyResultsSurveySessionIds": ("get_survey_results_session_ids", True),
        "submitPost": ("submit_post", True),
        "getMyMeetings": ("get_my_meetings", True),
    }

    def call(self, method, params, authorization):
        if method not in self.METHODS:
            return {"isError": "Unknown method: %s" % method}
        if not isinstance(params, list):
            return {"isError": "params must be a list"}
        handler, needs_login = self.METHODS[method]
        with self.lock:
            attendee = self.attendee_for(authorization)
            if needs_login and attendee is None:
                return {"isError": "Not logged in"}
            try:
                return getattr(self, handler)(params, attendee)
            except RpcError as e:
                return {"isError": str(e)}


class Handler(BaseHTTPRequestHandler):
    conference = None

    def log_message(self, format, *args):
        pass

    def _send(self, status, body, content_type, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length > 0 else b""
        if self.path == "/service":
            request_id = None
            try:
                request = json.loads(body.decode("utf-8"))
                request_id = request.get("id")
                result = self.conference.call(request.get("method"), request.get("params", []),
                                              self.headers.get("Authorization", ""))
            except (ValueError, AttributeError):
                result = {"isError": "The request is not JSON-RPC"}
            reply = json.dumps({"id": request_id, "result": result}).encode("utf-8")
            self._send(200, reply, "application/json; charset=utf-8")
        elif self.path == "/db":
            self._send(200, self.conference.db_gzip, "application/x-sqlite3",
                       [("Content-Encoding", "gzip"),
                        ("Last-Modified", email.utils.formatdate(self.conference.vintage, usegmt=True))])
        else:
            self._send(404, b"Not found\n", "text/plain")

    def do_GET(self):
        match = re.match(r"^/documents/([A-Za-z0-9._-]+)$", self.path)
        path = os.path.join(DOCUMENTS, match.group(1)) if match and not match.group(1).startswith(".") else None
        if path is None or not os.path.isfile(path):
            self._send(404, b"Not found\n", "text/plain")
            return
        with open(path, "rb") as f:
            content = f.read()
        self._send(200, content, mimetypes.guess_type(path)[0] or "application/octet-stream")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    base_url = "http://127.0.0.1:%d/" % server.server_address[1]
    Handler.conference = Conference(base_url)
    print(base_url, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
