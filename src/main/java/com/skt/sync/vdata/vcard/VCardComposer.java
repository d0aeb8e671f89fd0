/*
 * Turns contacts, groups, call-log entries, SMS messages and conversations into vCard text, each
 * through begin, a run of append calls and end. begin checks the version, and append escapes
 * values and skips empty ones. type and customType turn numeric type strings into TYPE parameters
 * using the tables, which ContactStruct also reads to map types back. Bodies and snippets are
 * Base64 of UTF-8, and photos are Base64 on one line.
 */
package com.skt.sync.vdata.vcard;

import com.skt.sync.provider.calllog.CallLog;
import com.skt.sync.provider.contact.Address;
import com.skt.sync.provider.contact.Contact;
import com.skt.sync.provider.contact.Email;
import com.skt.sync.provider.contact.GroupList;
import com.skt.sync.provider.contact.IM;
import com.skt.sync.provider.contact.Organization;
import com.skt.sync.provider.contact.Phone;
import com.skt.sync.provider.sms.Sms;
import com.skt.sync.provider.sms.SmsConversation;

import java.nio.charset.StandardCharsets;

/**
 * Writes the store objects as vCard text, the form that VCardParser and the *Struct classes read
 * back. Version 1 is vCard 2.1, version 2 is vCard 3.0. Empty values are left out; text is escaped.
 * Types of phones, e-mails, addresses and companies go in TYPE by the tables below (a custom type,
 * 0, as X-label); instant-messaging protocols are the X- property names of IM_PROPS (a custom
 * protocol, -1, as X-IM with TYPE X-label).
 */
public class VCardComposer {
    /**
     * Each table is indexed by the platform's type number; index 0 and null entries write no TYPE.
     * Phone type 4 writes the joined WORK,FAX, which ContactStruct matches as a whole before
     * trying single values.
     */
    static final String[] PHONE_TYPES = {null, "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER"};
    /**
     * E-mail type 3 has no name, so it writes no TYPE and reads back as ContactStruct's default
     * "3".
     */
    static final String[] EMAIL_TYPES = {null, "HOME", "WORK", null, "CELL"};
    static final String[] ADDRESS_TYPES = {null, "HOME", "WORK"};
    /**
     * Only type 2 writes TYPE=OTHER; type 1 writes nothing and comes back as the default "1".
     */
    static final String[] ORGANIZATION_TYPES = {null, null, "OTHER"};
    /**
     * The protocol number is the index here, so "0" writes X-AIM; a number outside the table, such
     * as -1, goes to X-IM.
     */
    static final String[] IM_PROPS = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
            "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING"};
    /**
     * Call types 1 to 3 become these names; any other value is written as given.
     */
    static final String[] CALL_TYPES = {null, "INCOMING", "OUTGOING", "MISSED"};

    /**
     * A GroupList, which is a Contact too, is written as a group.
     */
    public String createVCard(Contact contact, int version) throws VCardException {
        // Overloads are chosen at compile time, so a GroupList passed as a Contact is redirected
        // here to get its group form.
        if (contact instanceof GroupList) {
            return createVCard((GroupList) contact, version);
        }
        StringBuilder sb = begin(version);
        append(sb, "FN", contact.getDisplayName());
        // Trailing null parts keep the five-part N shape; family A with no given name writes
        // N:A;;;;.
        append(sb, "N", contact.getFamilyName(), contact.getGivenName(), null, null, null);
        for (Phone phone : contact.getPhone()) {
            append(sb, "TEL" + type(PHONE_TYPES, phone.getType(), phone.getLabel()), phone.getNumber());
        }
        for (Email email : contact.getEmail()) {
            append(sb, "EMAIL" + type(EMAIL_TYPES, email.getType(), email.getLabel()), email.getAddress());
        }
        for (Address adr : contact.getAddresses()) {
            // Seven parts, in the order ContactStruct reads back as parts 0 to 6.
            append(sb, "ADR" + type(ADDRESS_TYPES, adr.getType(), adr.getLabel()), adr.getPoBox(), adr.getExtendedAddress(),
                    adr.getStreet(), adr.getCity(), adr.getState(), adr.getPostalCode(), adr.getCountry());
        }
        for (IM im : contact.getImAddresses()) {
            int protocol = parseType(im.getType());
            // A custom protocol with label L writes X-IM;TYPE=X-L; without a label, it writes just
            // X-IM.
            String name = protocol >= 0 && protocol < IM_PROPS.length ? IM_PROPS[protocol]
                    : "X-IM" + (im.getLabel() == null ? "" : customType(im.getLabel()));
            append(sb, name, im.getName());
        }
        for (Organization org : contact.getOrganization()) {
            append(sb, "ORG" + type(ORGANIZATION_TYPES, org.getType(), org.getLabel()), org.getName());
            // TITLE follows its ORG so that ContactStruct attaches it to the last company read; a
            // company with only a title writes TITLE alone.
            append(sb, "TITLE", org.getTitle());
        }
        for (String note : contact.getNotes()) {
            append(sb, "NOTE", note);
        }
        for (String url : contact.getWebsite()) {
            append(sb, "URL", url);
        }
        for (String groupId : contact.getGroupId()) {
            append(sb, "X-GROUP-ID", groupId);
        }
        append(sb, "X-ACCOUNT" + (contact.getAccountType() == null ? "" : ";TYPE=" + contact.getAccountType()),
                contact.getAccountName());
        if (contact.getPhoto() != null) {
            // BASE64 is the vCard 2.1 encoding name and b the 3.0 one. The basic encoder writes
            // one unfolded line, which the MIME decoder on the reading side accepts.
            sb.append("PHOTO;ENCODING=").append(version == 1 ? "BASE64" : "b").append(':')
                    .append(java.util.Base64.getEncoder().encodeToString(contact.getPhoto())).append("\r\n");
        }
        return end(sb);
    }

    public String createVCard(GroupList group, int version) throws VCardException {
        StringBuilder sb = begin(version);
        append(sb, "X-GROUP-TITLE", group.getTitle());
        append(sb, "X-GROUP-ACCOUNT" + (group.getAccountType() == null ? "" : ";TYPE=" + group.getAccountType()),
                group.getAccountName());
        return end(sb);
    }

    public String createVCard(CallLog callLog, int version) throws VCardException {
        StringBuilder sb = begin(version);
        append(sb, "X-CALLLOG-CACHEDNAME", callLog.getCachedName());
        append(sb, "X-CALLLOG-CACHEDNUMLABEL", callLog.getCachedNumLabel());
        append(sb, "X-CALLLOG-CACHEDNUMTYPE", callLog.getCachedNumType());
        append(sb, "X-CALLLOG-DATE", callLog.getDate());
        append(sb, "X-CALLLOG-DURATION", callLog.getDuration());
        append(sb, "X-CALLLOG-NEW", callLog.getNewCall());
        append(sb, "X-CALLLOG-NUMBER", callLog.getNumber());
        int type = parseType(callLog.getType());
        // Unparsable text gives -2 and falls through along with values outside 1 to 3, so "5" is
        // written as "5".
        append(sb, "X-CALLLOG-TYPE", type > 0 && type < CALL_TYPES.length ? CALL_TYPES[type] : callLog.getType());
        return end(sb);
    }

    public String createVCard(Sms sms, int version) throws VCardException {
        StringBuilder sb = begin(version);
        append(sb, "X-SMS-THREADID", sms.getThread_id());
        append(sb, "X-SMS-ADDRESS", sms.getAddress());
        append(sb, "X-SMS-PERSON", sms.getPerson());
        append(sb, "X-SMS-DATE", sms.getDate());
        append(sb, "X-SMS-PROTOCOL", sms.getProtocol());
        append(sb, "X-SMS-READ", sms.getRead());
        append(sb, "X-SMS-STATUS", sms.getStatus());
        append(sb, "X-SMS-TYPE", sms.getType());
        append(sb, "X-SMS-REPLYPATHPRESENT", sms.getReply_path_present());
        append(sb, "X-SMS-SUBJECT", sms.getSubject());
        // Base64 output holds no ;, , or \, so the escaping in append leaves it untouched.
        append(sb, "X-SMS-BODY", base64(sms.getBody()));
        append(sb, "X-SMS-SERVICECENTER", sms.getService_center());
        return end(sb);
    }

    public String createVCard(SmsConversation conversation, int version) throws VCardException {
        StringBuilder sb = begin(version);
        append(sb, "X-SMS-THREADID", conversation.getThreadId());
        append(sb, "X-SMS-MSGCOUNT", conversation.getMsgCount());
        append(sb, "X-SMS-SNIPPET", base64(conversation.getSnipeet()));
        append(sb, "X-SMS-DATE", conversation.getRecentDate());
        for (String member : conversation.getConversationMember()) {
            append(sb, "X-SMS-ADDRESS", member);
        }
        return end(sb);
    }

    private StringBuilder begin(int version) throws VCardException {
        // Every createVCard starts here, so an unknown version throws before any text is built;
        // this is the only place the class throws VCardException.
        if (version != 1 && version != 2) {
            throw new VCardException("Unknown vCard version: " + version);
        }
        return new StringBuilder("BEGIN:VCARD\r\nVERSION:").append(version == 1 ? "2.1" : "3.0").append("\r\n");
    }

    private String end(StringBuilder sb) {
        return sb.append("END:VCARD\r\n").toString();
    }

    /**
     * One property line, the parts escaped and joined by ';'; nothing when every part is empty.
     */
    private void append(StringBuilder sb, String name, String... parts) {
        StringBuilder value = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i] == null ? "" : parts[i];
            // Stays true only while every part is empty, so a single non-empty part writes the
            // whole line.
            empty &= part.length() == 0;
            value.append(i > 0 ? ";" : "").append(part.replace("\\", "\\\\").replace(";", "\\;")
                    .replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n"));
        }
        if (!empty) {
            sb.append(name).append(':').append(value).append("\r\n");
        }
    }

    private String type(String[] names, String type, String label) {
        int t = parseType(type);
        // Type 0 with a label becomes a custom type; type 0 without a label writes no TYPE.
        if (t == 0 && label != null) {
            return customType(label);
        }
        // For example, phone type "2" gives ;TYPE=CELL, while "9" or a non-number gives nothing.
        return t > 0 && t < names.length && names[t] != null ? ";TYPE=" + names[t] : "";
    }

    /**
     * ;TYPE=X-label, the value in double quotes when the label holds ';', ':' or ',', where a
     * parser splits the line.
     */
    private static String customType(String label) {
        String value = "X-" + label;
        // (?s) lets . match line breaks, so a label with a newline before a comma still matches.
        // Label a,b gives ;TYPE="X-a,b".
        return ";TYPE=" + (value.matches("(?s).*[;:,].*") ? "\"" + value + "\"" : value);
    }

    private static int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // -2 marks null or non-numeric text; it lies outside every table and is not 0, so no
            // TYPE or custom type results.
            return -2;
        }
    }

    private static String base64(String text) {
        // null stays null so the property is skipped; empty text encodes to an empty string and is
        // skipped too.
        return text == null ? null : java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
