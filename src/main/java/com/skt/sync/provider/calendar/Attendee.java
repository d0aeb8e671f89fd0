/*
 * Holds one attendee's email and status as plain strings with getters and setters;
 * Calendar.EventStruct collects these objects through its addAttendeeList method.
 */
package com.skt.sync.provider.calendar;

public class Attendee {
    private String attendeeEmail;
    private String attendeeStatus;

    public Attendee(String attendeeEmail, String attendeeStatus) {
        this.attendeeEmail = attendeeEmail;
        this.attendeeStatus = attendeeStatus;
    }

    public String getAttendeeEmail() {
        return attendeeEmail;
    }

    public void setAttendeeEmail(String attendeeEmail) {
        this.attendeeEmail = attendeeEmail;
    }

    public String getAttendeeStatus() {
        return attendeeStatus;
    }

    public void setAttendeeStatus(String attendeeStatus) {
        this.attendeeStatus = attendeeStatus;
    }

}
