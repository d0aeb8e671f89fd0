/*
 * Collects names for reading messages from the platform SMS provider and from a second vendor
 * provider: column keys, numeric box types, content URIs for the whole store, single boxes and
 * conversations, a manufacturer string and device model strings. The MMS5_ group holds another set
 * of column names for the same kinds of fields, such as id, date, types, status and title, spelled
 * with underscores. Several logical fields therefore have two or three spellings across these
 * classes, so code must use the key set that matches the provider it queries.
 */
package com.skt.sync.provider.sms;

import android.net.Uri;

public class SmsSecConsts {
    public static final String MSG_COUNT = "msg_count";

    public static final String STATUS = "status";

    public static final String RAWPDU = "rawsmspdu";

    public static final String PROTOCOL = "protocol";

    public static final String SERVICE_CENTER = "service_center";

    public static final String REPLY_PATH_PRESENT = "reply_path_present";

    public static final String SUBJECT = "subject";

    public static final String SNIPPET = "snippet";

    public static final String TYPE = "type";

    public static final String MAIN_TYPE = "maintype";

    public static final String SUB_TYPE = "subtype";

    public static final String MDN1ST = "mdn1st";

    public static final String MDN2ND = "mdn2nd";

    public static final String TITLE = "title";

    /**
     * These constant names match those in SmsLgeConsts, but the column strings differ, so a key
     * taken from the wrong class names a different column.
     */
    public static final String ID = "rootid";
    public static final String DATE = "regtime";
    public static final String DETAIL_TYPE = "detailtype";

    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String BODY = "body";
    public static final String DISPLAY = "display";

    public static final int MESSAGE_TYPE_ALL = 0;
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    public static final int MESSAGE_TYPE_OUTBOX = 4;
    public static final int MESSAGE_TYPE_FAILED = 5;
    public static final int MESSAGE_TYPE_QUEUED = 6;

    /**
     * These URIs and the conversation URI are final; CONTENT_URI_SEC is the only URI here that is
     * not final, so it alone can be reassigned at run time.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
    public static final Uri CONTENT_URI_INBOX = Uri.parse("content://sms/inbox");
    public static final Uri CONTENT_URI_OUTBOX = Uri.parse("content://sms/outbox");
    public static final Uri CONTENT_URI_DRAFT = Uri.parse("content://sms/draft");

    public static final Uri CONTENT_URI_CONVERSATION = Uri.parse("content://sms/conversations");

    public static Uri CONTENT_URI_SEC = Uri.parse("content://com.sec.mms.provider/message");

    public static final String MANUFACTURER_NAME = "SAMSUNG";

    public static final String E110S = "SHV-E110S";
    public static final String E120S = "SHV-E120S";
    public static final String E160 = "SHV-E160";
    public static final String E170S = "SHV-E170S";
    public static final String E210S = "SHV-E210S";
    public static final String M100S = "SHW-M100S";
    public static final String M110S = "SHW-M110S";
    public static final String M180S = "SHW-M180S";
    public static final String M190S = "SHW-M190S";
    public static final String M240S = "SHW-M240S";
    public static final String M250K = "SHW-M250K";
    public static final String M250L = "SHW-M250L";
    public static final String M250S = "SHW-M250S";
    public static final String M290S = "SHW-M290S";
    public static final String M340S = "SHW-M340S";
    public static final String M440S = "SHW-M440S";

    /**
     * MMS5_TITLE has the same column string as TITLE, while the other MMS5_ keys differ in
     * spelling from their plain counterparts.
     */
    public static final String MMS5_ID = "_id";
    public static final String MMS5_DATE = "delivery_time";
    public static final String MMS5_MAIN_TYPE = "main_type";
    public static final String MMS5_SUB_TYPE = "sub_type";
    public static final String MMS5_MDN1ST = "mdn_1st";
    public static final String MMS5_STATUS = "is_read";
    public static final String MMS5_TITLE = "title";

}
