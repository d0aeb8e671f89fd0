package com.skt.sync.provider.calendar;

import android.net.Uri;

/**
 * URIs of the calendar provider's tables; their columns are the pre-4.0 names that CalendarAPI
 * reads and writes.
 */
public class CalendarConsts {
    public static final String AUTHORITY = "com.android.calendar";

    public static final class Events {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/events");
    }

    public static final class Reminders {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/reminders");
    }

    public static final class Attendees {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attendees");
    }
}
