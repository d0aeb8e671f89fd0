package com.skt.sync.provider.calendar;

/**
 * One reminder of an event: the alarm method and the minutes before the start, as the calendar
 * provider keeps them.
 */
public class Reminder {
    private String method;
    private String minutes;

    public Reminder(String method, String minutes) {
        this.method = method;
        this.minutes = minutes;
    }

    public String getMethod() {
        return method;
    }

    public String getMinutes() {
        return minutes;
    }
}
