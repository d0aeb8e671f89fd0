/*
 * Represents one message thread as a store object whose text form is a vCard built on demand.
 * setThreadId also sets the inherited id, and setRecentDate also sets the inherited version, so
 * those two setters keep the store identity and version in step with the thread fields. getObject
 * delegates to getVcard, which composes the vCard once with VCardComposer and then caches it.
 */
package com.skt.sync.provider.sms;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.vdata.vcard.VCardComposer;
import com.skt.sync.vdata.vcard.VCardException;

import java.util.ArrayList;

public class SmsConversation extends BaseStoreObject {
    private String threadId;
    private String msgCount;
    private String snipeet;
    private String recentDate;
    private ArrayList<String> conversationMember;
    private String vcard;

    public SmsConversation() {
        this.conversationMember = new ArrayList<String>();
        this.objectType = 2;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.id = threadId;
        this.threadId = threadId;
    }

    public String getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }

    public String getSnipeet() {
        return snipeet;
    }

    public void setSnipeet(String snipeet) {
        this.snipeet = snipeet;
    }

    public String getRecentDate() {
        return recentDate;
    }

    public void setRecentDate(String recentDate) {
        this.version = recentDate;
        this.recentDate = recentDate;
    }

    public ArrayList<String> getConversationMember() {
        return conversationMember;
    }

    /**
     * Stores the given list reference rather than a copy; if null is passed, a later
     * addConversationMember throws NullPointerException.
     */
    public void setConversationMember(ArrayList<String> member) {
        this.conversationMember = member;
    }

    public void addConversationMember(String member) {
        this.conversationMember.add(member);
    }

    public String getVcard() {
        // Once a vCard is cached it is returned as is, so member or count changes made afterwards
        // do not appear in it; a failed compose leaves vcard null, and the next call tries again.
        if (vcard != null) {
            return vcard;
        } else {
            VCardComposer composer = new VCardComposer();
            try {
                vcard = composer.createVCard(this, 2);
            } catch (VCardException e) {
                e.printStackTrace();
            }
            return vcard;
        }
    }

    @Override
    public String getObject() {
        return getVcard();
    }

    @Override
    public String toString() {
        return "SmsConversation [conversationMember=" + conversationMember + ", msgCount=" + msgCount + ", recentDate="
                + recentDate + ", snipeet=" + snipeet + ", threadId=" + threadId + "]";
    }

}
