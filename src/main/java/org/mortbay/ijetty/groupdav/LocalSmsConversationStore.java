/*
 * Exposes SMS conversations for reading through the SmsAPI obtained from SmsAPI.getAPI. The full
 * conversation list comes from getSmsConversationListItem and its Etag form from
 * getSmsConversationList. The id-taking overloads return the items from getSmsConversationItems
 * for that id, and single and batch fetches by id use getSmsItems. Insert, update and delete
 * return null, and deleteObject returns -1.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.SmsAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class LocalSmsConversationStore implements IWebdavStore {
	private SmsAPI smsAPI = null;

	public LocalSmsConversationStore(Context context) {
		this.smsAPI = SmsAPI.getAPI(context);
		Log.d("SmartSync", "################# context of LocalSmsConversationStore : " + context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.SMSCONVERSATION;
	}
	
	@Override
	public String getStoreName(BaseStoreObject object) {
		// object type 1 is a single SMS message
		if (object.getObjectType() == 1) {
			return GroupDAVStoreType.SMS;
		} else {
			return GroupDAVStoreType.SMSCONVERSATION;
		}
	}

	@Override
	public IWebdavStore getSubStore(ITransaction transaction, String storename) {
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
		return -1;
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> id) {
		return null;
	}

	@Override
	public BaseStoreObject getObject(String id) {
		LinkedHashMap<String, BaseStoreObject> ObjList;
		ObjList = this.smsAPI.getSmsItems(id);
		if(ObjList==null){
			Log.d("SmartSync", "Not Found this item : "+id);
			return null;
		}
		if(ObjList.size()!=0){
			// Takes the first key of the returned map rather than id, so the first entry the API
			// lists is returned even if it is keyed differently.
			Set<String> objID = ObjList.keySet(); 
			BaseStoreObject obj = ObjList.get(objID.iterator().next());		
			return obj;
		}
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
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> idList) {	
		LinkedHashMap<String, BaseStoreObject> ObjList;
		String[] arry = new String[idList.size()];
		idList.toArray(arry);
		ObjList = this.smsAPI.getSmsItems(arry);
		return ObjList;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll() {
		return this.smsAPI.getSmsConversationListItem();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return this.smsAPI.getSmsConversationList();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		// Both id-taking reads call the same method, so the Etag overload also returns the full
		// items for that id.
		return this.smsAPI.getSmsConversationItems(id);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		return this.smsAPI.getSmsConversationItems(id);
	}
}
