/*
 * Root store that owns one instance each of the five local stores and routes to them by name. All
 * five are built from the same Context in the constructor. Callers ask getSubStore for Contacts,
 * CallLog, SMS, SMS/Conversation or Contacts/Group, then run object operations on the returned
 * store. The root's own object operations return null or zero, and both getStoreName forms report
 * the top-level groupdav name.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LocalResourceStore implements IWebdavStore {

	private LocalContactsStore contactsStore = null;
	private LocalCallLogStore callLogStore = null;
	private LocalSmsStore smsStore = null;
	private LocalSmsConversationStore smsConversationStore = null;
	private LocalContactsGroupStore contactsGroupStore = null;	
	
	/**
	 * All five sub-stores are created eagerly here, so each one's API setup runs when the root
	 * store is built.
	 */
	public LocalResourceStore(Context context) {
		this.contactsStore = new LocalContactsStore(context);
		this.callLogStore = new LocalCallLogStore(context);
		this.smsStore = new LocalSmsStore(context);
		this.smsConversationStore = new LocalSmsConversationStore(context);
		this.contactsGroupStore = new LocalContactsGroupStore(context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.GROUPDAV;
	}

	@Override
	public String getStoreName(BaseStoreObject object) {
		return GroupDAVStoreType.GROUPDAV;
	}
	
	public void setCursor(){
		
	}
	
	@Override
	public IWebdavStore getSubStore(ITransaction transaction,
			String storename) {
		Log.d("SmartSync", "LocalResourceStore >> storename = "+storename);
		// Matching is exact and case-sensitive through compareTo, so "contacts" or "Contacts/"
		// falls through to null. A null storename throws NullPointerException. Each name maps to
		// one store; for example, "SMS/Conversation" picks smsConversationStore, not smsStore.
		if (storename.compareTo(GroupDAVStoreType.CONTACTS)==0)	{
			return contactsStore;
		}else if(storename.compareTo(GroupDAVStoreType.CALLLOG)==0){
			return callLogStore;
		}else if(storename.compareTo(GroupDAVStoreType.SMS)==0){
			return smsStore;
		}else if(storename.compareTo(GroupDAVStoreType.SMSCONVERSATION)==0){
			return smsConversationStore;
		}else if(storename.compareTo(GroupDAVStoreType.CONTACTSGROUP)==0){
			return contactsGroupStore;
		}
		
		return null;
	}
	
	@Override
	public BaseStoreObject getObject(String id) {
		return null;
	}

	@Override
	public String checkObject(String id) {
		return null;
	}

	@Override
	public String insertObject(String object) {
		return null;
	}

	@Override
	public String updateObject(String id, String object) {
		return null;
	}

	@Override
	public int deleteObject(String id) {
		// Reports 0 as its delete code, whereas the conversation store reports -1.
		return 0;
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> Id) {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> Id) {
		return null;
	}

	@Override
	public LinkedHashMap<String, String> insertObjects(
			LinkedHashMap<String, String> objList) {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> updateObjects(
			LinkedHashMap<String, String> objList) {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll() {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return null;
	}

	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		return null;
	}
}
