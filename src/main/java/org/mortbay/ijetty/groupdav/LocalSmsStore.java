/*
 * Adapts SMS messages to the store contract through the SmsAPI obtained from SmsAPI.getAPI. Single
 * insert and delete wrap their argument in a one-entry map or array, call insert or deleteSms, and
 * read their answer back by the same key. Batch insert, delete and fetch pass straight to the API.
 * Reads use getSmsItems for full items and getSmsList for Etag listings, while update and
 * sub-store lookup return null.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.SmsAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LocalSmsStore implements IWebdavStore {
	private SmsAPI smsAPI = null;

	public LocalSmsStore(Context context) {
		this.smsAPI = SmsAPI.getAPI(context);
		Log.d("SmartSync", "################# context of LocalSmsStore : " + context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.SMS;
	}
	
	@Override
	public String getStoreName(BaseStoreObject object) {
		return GroupDAVStoreType.SMS;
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
		// temporary key for the single-entry insert map
		String key = "19272";
		LinkedHashMap<String, String> input = new LinkedHashMap<String, String>();
		input.put(key, object);
		// Returns whatever the API stored under the temporary key. A null result map gives null,
		// and an absent entry also gives null.
		LinkedHashMap<String, String> result = this.smsAPI.insert(input);
		if (result == null)
			return null;
		return result.get(key);
	}

	@Override
	public String updateObject(String id, String object) {
		return null;
	}

	@Override
	public int deleteObject(String id) {
		Log.w("SmartSync", "################ Delete ID=" + id);
		String[] idList = {id};
		LinkedHashMap<String, String> deleteResult = this.smsAPI.deleteSms(idList);
		// The per-id result is parsed as an int. A missing or non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(deleteResult.get(id));
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> idList) {
		// deleteSms takes an array, so the list is copied into one of exact size. An empty list
		// sends an empty array.
		String[] arry = new String[idList.size()];
		idList.toArray(arry);

		LinkedHashMap<String, String> deleteResult = this.smsAPI.deleteSms(arry);
		return deleteResult;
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
			// Looks up by the requested id. An empty map or one keyed by something else gives
			// null.
			BaseStoreObject obj = ObjList.get(id);		
			return obj;
		}
		return null;
	}

	@Override
	public LinkedHashMap<String, String> insertObjects(
			LinkedHashMap<String, String> objList) {
		return this.smsAPI.insert(objList);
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
		return this.smsAPI.getSmsItems();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return this.smsAPI.getSmsList();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		// Ignores the id argument and returns the same full map as getObjectAll(); the Etag
		// overload likewise matches getObjectAllEtag().
		return this.smsAPI.getSmsItems();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		return this.smsAPI.getSmsList();
	}
}
