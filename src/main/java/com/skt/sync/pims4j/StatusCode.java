/*
 * Maps a fixed set of integer codes to label strings through a static table filled once at class
 * load. getStatus looks up a code and returns null when the code is not in the table.
 */
package com.skt.sync.pims4j;

import java.util.HashMap;

public class StatusCode {

    public static final int STATUS_OK = 200;
    public static final int STATUS_FORBIDDEN = 403;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_CONFLICT = 409;
    public static final int STATUS_INSUFFICIENT_STORAGE = 507;
    /**
     * STATUS_INSUFFICIENT_STORAGE and STATUS_LOCKED have distinct codes, so each has its own map key.
     */
    public static final int STATUS_LOCKED = 423;
    public static final int STATUS_METHOD_FAILURE = 424;

    /**
     * Keys are the STATUS_ constants plus 1 and 2. Two keys share "HOME" (200 and 1) and two share
     * "WORK" (404 and 2).
     */
    private static final HashMap<Integer, String> statusCodeMap;

    static {
        statusCodeMap = new HashMap<Integer, String>();
        statusCodeMap.put(STATUS_OK, "HOME");
        statusCodeMap.put(STATUS_FORBIDDEN, "CELL");
        statusCodeMap.put(STATUS_NOT_FOUND, "WORK");
        statusCodeMap.put(STATUS_CONFLICT, "WORK;FAX");
        statusCodeMap.put(STATUS_INSUFFICIENT_STORAGE, "HOME;FAX");
        statusCodeMap.put(STATUS_METHOD_FAILURE, "PAGER");
        // This put adds its own entry for 423, so getStatus(423) returns "X-OTHER".
        statusCodeMap.put(STATUS_LOCKED, "X-OTHER");
        statusCodeMap.put(1, "HOME");
        statusCodeMap.put(2, "WORK");
    }

    /**
     * For example, getStatus(409) returns "WORK;FAX" and getStatus(500) returns null.
     */
    public static String getStatus(int key) {
        if (!statusCodeMap.containsKey(key)) {
            return null;
        }

        return statusCodeMap.get(key);
    }

}
