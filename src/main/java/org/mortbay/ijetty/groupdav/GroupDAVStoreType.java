/*
 * String names for each store. LocalResourceStore.getSubStore compares a requested name against
 * these, and the two compound names contain a slash.
 */
package org.mortbay.ijetty.groupdav;

public class GroupDAVStoreType {
	public static final String GROUPDAV = "groupdav";
	public static final String CONTACTS = "Contacts";
	public static final String SMS = "SMS";
	public static final String CALLLOG = "CallLog";
	public static final String SMSCONVERSATION = "SMS/Conversation";
	public static final String CONTACTSGROUP = "Contacts/Group";

}
