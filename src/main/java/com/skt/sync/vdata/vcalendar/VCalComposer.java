/*
 * Writes a Calendar as vCalendar text in CRLF lines: the header and TZ first, then one VEVENT
 * block per event, then the footer. Each property goes through one escaping append that skips null
 * or empty values. Millisecond times and numeric statuses are converted on the way out, the
 * reverse of what CalendarStruct does.
 */
package com.skt.sync.vdata.vcalendar;

import com.skt.sync.provider.calendar.Attendee;
import com.skt.sync.provider.calendar.Calendar;
import com.skt.sync.provider.calendar.Reminder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a Calendar as vCalendar text, one VEVENT per event, the form that VCalParser and
 * CalendarStruct read back. Version 1 is vCalendar 1.0, version 2 is 2.0. Times kept in
 * milliseconds are written as UTC date-times. Besides the standard properties an event carries
 * X-CALENDARID, X-ALLDAY, X-LUNAR, the owner as ORGANIZER and each reminder as X-REMINDER, the
 * owner's and attendees' status and the reminder's method in TYPE.
 */
public class VCalComposer {
    /**
     * Each index equals the stored status number; CalendarStruct reads the same array to map names
     * back.
     */
    static final String[] STATUS = {"TENTATIVE", "CONFIRMED", "CANCELLED"};

    public String createVCal(Calendar calendar, int version) throws VCalException {
        // Checked before any text is built, so an unknown version yields no partial output.
        if (version != 1 && version != 2) {
            throw new VCalException("Unknown vCalendar version: " + version);
        }
        StringBuilder sb = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:").append(version == 1 ? "1.0" : "2.0").append("\r\n");
        String timezone = calendar.getTimezone();
        // With no calendar time zone, the first event's time zone is used for TZ.
        if (timezone == null && calendar.eventList != null && !calendar.eventList.isEmpty()) {
            timezone = calendar.eventList.get(0).timezone;
        }
        append(sb, "TZ", timezone);
        if (calendar.eventList != null) {
            for (Calendar.EventStruct event : calendar.eventList) {
                sb.append("BEGIN:VEVENT\r\n");
                append(sb, "X-CALENDARID", event.calendarId);
                append(sb, "SUMMARY", event.title);
                append(sb, "DESCRIPTION", event.description);
                append(sb, "LOCATION", event.event_location);
                append(sb, "DTSTART", dateTime(event.dtstart));
                append(sb, "DTEND", dateTime(event.dtend));
                append(sb, "DURATION", event.duration);
                append(sb, "RRULE", event.rrule);
                append(sb, "STATUS", status(event.status));
                append(sb, "X-ALLDAY", event.allDay);
                append(sb, "X-LUNAR", event.lunar);
                // TYPE is added only when set, but the whole line is still dropped when the
                // account is empty.
                append(sb, "ORGANIZER" + type(event.ownerType), event.ownerAccount);
                for (Attendee attendee : event.attendeeList) {
                    append(sb, "ATTENDEE" + type(attendee.getAttendeeStatus()), attendee.getAttendeeEmail());
                }
                for (Reminder reminder : event.reminderList) {
                    append(sb, "X-REMINDER" + type(reminder.getMethod()), reminder.getMinutes());
                }
                sb.append("END:VEVENT\r\n");
            }
        }
        return sb.append("END:VCALENDAR\r\n").toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value != null && value.length() > 0) {
            // Backslashes are escaped first so the ones added for ; and , are not doubled. CRLF is
            // replaced before bare LF, so it becomes a single \n and leaves no carriage return.
            // For example, a;b becomes a\;b.
            sb.append(name).append(':').append(value.replace("\\", "\\\\").replace(";", "\\;")
                    .replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n")).append("\r\n");
        }
    }

    private static String type(String type) {
        return type == null ? "" : ";TYPE=" + type;
    }

    private static String status(String status) {
        // Maps "1" to CONFIRMED; any other value, including a name already given or null, passes
        // through.
        for (int i = 0; i < STATUS.length; i++) {
            if (String.valueOf(i).equals(status)) {
                return STATUS[i];
            }
        }
        return status;
    }

    private static String dateTime(String millis) {
        try {
            // Milliseconds become a UTC stamp; for example, 3600000 ends in T010000Z. For null or
            // non-numeric text, parseLong throws and the value is returned as it is.
            return utc("yyyyMMdd'T'HHmmss'Z'").format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    static SimpleDateFormat utc(String pattern) {
        // A new format is made per call, so none is shared across threads. Locale.US keeps the
        // digits ASCII, and UTC is used both here and in CalendarStruct's parsing.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
