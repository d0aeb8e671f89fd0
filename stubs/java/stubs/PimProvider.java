package stubs;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts, call-log, SMS and calendar providers, which Robolectric does
 * not have: one SQLite database (in memory) behind the authorities com.android.contacts, call_log,
 * sms and com.android.calendar, with the tables, paths and columns that pims4j reads and writes.
 * The first path segment names the table (content://sms alone is the sms table); a numeric last
 * segment selects the row with that _id. Contact data is read with its raw contact's account,
 * version and display name, by raw contact unless another order is asked; a change to a raw
 * contact's data raises its version, a change to a group raises the group's; a raw contact's data
 * and an event's reminders and attendees go with it; an SMS without a thread gets the thread of
 * its address; sms/conversations counts each thread and gives its newest body as snippet.
 */
public class PimProvider extends SqliteProvider {
    public static final String AUTHORITIES = "com.android.contacts;call_log;sms;com.android.calendar";

    private static final String[] SCHEMA = {
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
            + " version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT,"
            + " data_version INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
            + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
            + " data14 TEXT, data15 BLOB)",
        "CREATE VIEW view_data AS SELECT data.*, raw_contact_id AS contact_id, account_name, account_type, version,"
            + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id"
            + " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name"
            + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id",
        "CREATE TRIGGER data_inserted AFTER INSERT ON data BEGIN"
            + " UPDATE raw_contacts SET version = version + 1 WHERE _id = NEW.raw_contact_id; END",
        "CREATE TRIGGER data_updated AFTER UPDATE ON data BEGIN"
            + " UPDATE data SET data_version = data_version + 1 WHERE _id = NEW._id;"
            + " UPDATE raw_contacts SET version = version + 1 WHERE _id = NEW.raw_contact_id; END",
        "CREATE TRIGGER data_deleted AFTER DELETE ON data BEGIN"
            + " UPDATE raw_contacts SET version = version + 1 WHERE _id = OLD.raw_contact_id; END",
        "CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
            + " DELETE FROM data WHERE raw_contact_id = OLD._id; END",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT,"
            + " system_id TEXT, group_visible INTEGER, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)",
        "CREATE TRIGGER group_updated AFTER UPDATE ON groups BEGIN"
            + " UPDATE groups SET version = version + 1 WHERE _id = NEW._id; END",
        "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
            + " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)",
        "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)",
        "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
            + " date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
            + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT)",
        "CREATE TRIGGER sms_thread AFTER INSERT ON sms WHEN NEW.thread_id IS NULL BEGIN"
            + " INSERT OR IGNORE INTO threads (address) VALUES (NEW.address);"
            + " UPDATE sms SET thread_id = (SELECT _id FROM threads WHERE address = NEW.address) WHERE _id = NEW._id; END",
        "CREATE VIEW conversations AS SELECT thread_id, COUNT(*) AS msg_count, body AS snippet, MAX(date) AS date"
            + " FROM sms GROUP BY thread_id",
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
            + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER, eventTimezone TEXT,"
            + " rrule TEXT, lastDate INTEGER, hasAlarm INTEGER, eventStatus INTEGER)",
        "CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, minutes INTEGER)",
        "CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeEmail TEXT,"
            + " attendeeRelationship INTEGER, attendeeStatus INTEGER)",
        "CREATE TRIGGER event_deleted AFTER DELETE ON events BEGIN"
            + " DELETE FROM reminders WHERE event_id = OLD._id; DELETE FROM attendees WHERE event_id = OLD._id; END",
    };

    public PimProvider() {
        super(SCHEMA);
    }

    /**
     * Creates the provider with an empty database and registers it for all four authorities.
     */
    public static PimProvider register() {
        return Robolectric.setupContentProvider(PimProvider.class, AUTHORITIES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String[] args = args(uri, selectionArgs);
        if (table.equals("data")) {
            table = "view_data";
            sortOrder = sortOrder == null ? "raw_contact_id" : sortOrder;
        }
        return helper.getReadableDatabase().query(table, projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    protected String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        return first.isEmpty() || TextUtils.isDigitsOnly(first) ? uri.getAuthority() : first;
    }
}
