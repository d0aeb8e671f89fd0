/*
 * Models a calendar store object as a list of events plus a timezone, and gives its text form
 * through getObject. Callers build EventStruct instances, attach reminders and attendees to them,
 * and pass each one to addEventList. getVCal returns the string given to setVCal if there is one.
 * Otherwise it composes a string from this object with VCalComposer on the first request and
 * caches it, so event changes made after that are not reflected.
 */
package com.skt.sync.provider.calendar;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.vdata.vcalendar.VCalComposer;
import com.skt.sync.vdata.vcalendar.VCalException;

import java.util.ArrayList;
import java.util.List;

public class Calendar extends BaseStoreObject {
    public List<EventStruct> eventList;
    public String timezone;
    private String vCal;

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void addEventList(EventStruct stru) {
        // eventList starts null and is created on the first add, so code that reads it must handle
        // null when no event was ever added.
        if (eventList == null) {
            eventList = new ArrayList<Calendar.EventStruct>();
        }
        eventList.add(stru);
    }

    public void setVCal(String vCal) {
        this.vCal = vCal;
    }

    public String getVCal() {
        if (vCal != null) {
            return vCal;
        } else {
            VCalComposer composer = new VCalComposer();
            try {
                vCal = composer.createVCal(this, 2);
            } catch (VCalException e) {
                e.printStackTrace();
            }
            return vCal;
        }
    }

    static public class EventStruct {
        public String calendarId;
        public String allDay;
        public String dtstart;
        public String dtend;
        public String timezone;
        public String lunar;
        public String duration;
        public String last_date;
        public String rrule;
        public String event_location;
        public String description;
        public String status;
        public String has_alarm;
        public String organizer;
        public String title;
        public String ownerAccount;
        public String ownerType;
        /**
         * Unlike eventList, these lists are created with each struct, so the add methods need no
         * null check unless the public field is reassigned.
         */
        public ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
        public ArrayList<Attendee> attendeeList = new ArrayList<Attendee>();

        public void addReminderList(Reminder reminder) {
            reminderList.add(reminder);
        }

        public void addAttendeeList(Attendee attendee) {
            attendeeList.add(attendee);
        }

    }

    @Override
    public String getObject() {
        return getVCal();
    }
}
