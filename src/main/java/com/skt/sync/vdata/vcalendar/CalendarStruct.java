/*
 * Turns parsed vCalendar nodes back into a Calendar. One call reads the time zone from the
 * VCALENDAR node, then one call per VEVENT node appends an EventStruct. Each event copies the
 * calendar's time zone when it is built, so the VCALENDAR node must be handled first. Date-times
 * are parsed as UTC into millisecond strings, and status names turn back into their index in
 * VCalComposer.STATUS.
 */
package com.skt.sync.vdata.vcalendar;

import com.skt.sync.provider.calendar.Attendee;
import com.skt.sync.provider.calendar.Calendar;
import com.skt.sync.provider.calendar.Reminder;
import com.skt.sync.vdata.vbuilder.PropertyNode;
import com.skt.sync.vdata.vbuilder.VNode;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Fills a Calendar from the nodes of a vCalendar, the inverse of VCalComposer: the VCALENDAR node
 * gives the time zone, each VEVENT node one event. Date-times come back in milliseconds (UTC, or a
 * date alone at its UTC midnight); a value that is no date-time stays as it is.
 */
public class CalendarStruct {

    /**
     * Reads only TZ and ignores every other property; with several TZ lines the last one wins.
     * Returns the same Calendar it was given.
     */
    public Calendar constructCalendarFromVNode(VNode vnode, Calendar calendar) {
        for (PropertyNode propNode : vnode.propList) {
            if (propNode.propName.equals("TZ")) {
                calendar.setTimezone(propNode.propValue);
            }
        }
        return calendar;
    }

    public Calendar constructCalendarEventFromVNode(VNode vnode, Calendar calendar) {
        Calendar.EventStruct event = new Calendar.EventStruct();
        event.timezone = calendar.getTimezone();
        for (PropertyNode propNode : vnode.propList) {
            String name = propNode.propName;
            String value = propNode.propValue;
            // Only the first TYPE value is used, or null when there is none.
            String type = propNode.paramMap_TYPE.isEmpty() ? null : propNode.paramMap_TYPE.iterator().next();
            if (name.equals("X-CALENDARID")) {
                event.calendarId = value;
            } else if (name.equals("SUMMARY")) {
                event.title = value;
            } else if (name.equals("DESCRIPTION")) {
                event.description = value;
            } else if (name.equals("LOCATION")) {
                event.event_location = value;
            } else if (name.equals("DTSTART")) {
                event.dtstart = millis(value);
            } else if (name.equals("DTEND")) {
                event.dtend = millis(value);
            } else if (name.equals("DURATION")) {
                event.duration = value;
            } else if (name.equals("RRULE")) {
                event.rrule = value;
            } else if (name.equals("STATUS")) {
                // The uppercased name is looked up in VCalComposer.STATUS, so confirmed becomes
                // "1"; an unknown name is kept as written.
                int status = Arrays.asList(VCalComposer.STATUS).indexOf(value.toUpperCase());
                event.status = status >= 0 ? String.valueOf(status) : value;
            } else if (name.equals("X-ALLDAY")) {
                event.allDay = value;
            } else if (name.equals("X-LUNAR")) {
                event.lunar = value;
            } else if (name.equals("ORGANIZER")) {
                event.ownerAccount = value;
                event.ownerType = type;
            } else if (name.equals("ATTENDEE")) {
                event.addAttendeeList(new Attendee(value, type));
            } else if (name.equals("X-REMINDER")) {
                // TYPE carries the reminder method and the value its minutes, matching how
                // VCalComposer writes them.
                event.addReminderList(new Reminder(type, value));
            }
        }
        calendar.addEventList(event);
        return calendar;
    }

    private static String millis(String value) {
        // Drops every Z so that UTC and floating forms both parse. An 8-character value is a date
        // alone, read at its UTC midnight; any other length is read as yyyyMMdd'T'HHmmss.
        String date = value.replace("Z", "");
        try {
            return String.valueOf(VCalComposer.utc(date.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss").parse(date).getTime());
        } catch (ParseException e) {
            // A value that does not parse is returned unchanged, so the event is still built.
            return value;
        }
    }
}
