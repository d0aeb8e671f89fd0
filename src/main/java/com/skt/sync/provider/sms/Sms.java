/*
 * Carries one SMS message as plain string fields and renders itself as vCard text through
 * VCardComposer. The composer writes each non-empty field as an X-SMS-* property, and the body as
 * Base64 of its UTF-8 bytes. The constructor tags the object as TYPE_SMS. getObject builds fresh
 * text on each call, so any setter changes made before it are reflected.
 */
package com.skt.sync.provider.sms;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.vdata.vcard.VCardComposer;
import com.skt.sync.vdata.vcard.VCardException;

/**
 * One SMS message, in the columns of the SMS provider. Its object text is a vCard with X-SMS-*
 * properties and the body in Base64, as SmsStruct reads it.
 */
public class Sms extends BaseStoreObject {
    private String thread_id;
    private String address;
    private String person;
    private String date;
    private String protocol;
    private String read;
    private String status;
    private String type;
    private String reply_path_present;
    private String subject;
    /**
     * Kept as plain text; it is encoded to Base64 only when the vCard is written, so newlines and
     * separators in it need no escaping.
     */
    private String body;
    private String service_center;

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReply_path_present() {
        return reply_path_present;
    }

    public void setReply_path_present(String reply_path_present) {
        this.reply_path_present = reply_path_present;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getService_center() {
        return service_center;
    }

    public void setService_center(String service_center) {
        this.service_center = service_center;
    }

    /**
     * Sets the inherited objectType so the object is tagged as an SMS.
     */
    public Sms() {
        this.objectType = TYPE_SMS;
    }

    @Override
    public String getObject() {
        try {
            // This resolves to createVCard(Sms, int) because this is statically an Sms. Version 2
            // means vCard 3.0, and the composer throws only for an unknown version.
            return new VCardComposer().createVCard(this, 2);
        } catch (VCardException e) {
            e.printStackTrace();
            // Callers get null instead of text when composing fails.
            return null;
        }
    }
}
