package com.skt.sync.vdata.vcalendar;

/**
 * Checked type for vCalendar errors; callers must catch or declare it.
 */
public class VCalException extends Exception {

	public VCalException() {
		super();
	}

	public VCalException(String msg) {
		super(msg);
	}
}
