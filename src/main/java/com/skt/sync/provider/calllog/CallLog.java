/*
 * Holds one call-log entry as string fields and renders it as vCard text by handing itself to
 * VCardComposer in getObject. The constructor marks the inherited object type as a call log; the
 * calllog type has a setter but no getter.
 */
package com.skt.sync.provider.calllog;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.vdata.vcard.VCardComposer;
import com.skt.sync.vdata.vcard.VCardException;

/**
 * One call-log entry. Its object text is a vCard with X-CALLLOG-* properties, as CallLogStruct
 * reads it.
 */
public class CallLog extends BaseStoreObject {
    /**
     * Every field is a plain string and stays null until its setter is called.
     */
    private String cachedName;
    private String cachedNumLabel;
    private String cachedNumType;
    private String date;
    private String duration;
    private String newCall;
    private String number;
    private String type;
    private String calllogType;

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public String getCachedNumLabel() {
        return cachedNumLabel;
    }

    public void setCachedNumLabel(String cachedNumLabel) {
        this.cachedNumLabel = cachedNumLabel;
    }

    public String getCachedNumType() {
        return cachedNumType;
    }

    public void setCachedNumType(String cachedNumType) {
        this.cachedNumType = cachedNumType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getNewCall() {
        return newCall;
    }

    public void setNewCall(String newCall) {
        this.newCall = newCall;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * "SMS" marks an entry that a vendor's call log keeps for a message; it is not part of the
     * vCard.
     */
    public void setCalllogType(String calllogType) {
        this.calllogType = calllogType;
    }

    public CallLog() {
        // objectType is inherited from BaseStoreObject, and this assignment is what tags the
        // object as a call log.
        this.objectType = TYPE_CALLLOG;
    }

    @Override
    public String getObject() {
        try {
            // The vCard is composed anew on each call from the current fields; a composer error
            // prints a trace and returns null, so callers must be ready for no object text.
            return new VCardComposer().createVCard(this, 2);
        } catch (VCardException e) {
            e.printStackTrace();
            return null;
        }
    }
}
