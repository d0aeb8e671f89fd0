/*
 * Adapts the device call log to the store contract by wrapping one CallLogAPI built from the
 * Android Context. Single-item calls wrap the id or body in a one-entry map or array, call the
 * batch API method, then pick their entry out of the returned map by the same key. Reads go to
 * getCallLogItems for full items and getCallLogList for the Etag listings. Update, check and
 * sub-store lookups return null.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.CallLogAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LocalCallLogStore implements IWebdavStore {
	private CallLogAPI callLogAPI = null;

	public LocalCallLogStore(Context context) {
		Log.d("SmartSync", "################# context of LocalCallLogStore : " + context);
		this.callLogAPI = new CallLogAPI(context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.CALLLOG;
	}

	@Override
	public String getStoreName(BaseStoreObject object) {
		return GroupDAVStoreType.CALLLOG;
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
		// The result map is read back with the same key, so whatever the API stored for this entry
		// becomes the method's result. A null map gives null, and an absent entry also gives null.
		LinkedHashMap<String, String> result = this.callLogAPI.insert(input);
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
		Log.w("SmartSync", "################ Delete ID="+id);
		String[] idList = {id};
		LinkedHashMap<String, String> deleteResult = this.callLogAPI.deleteCallLog(idList);
		// The API's value for id is parsed as an int, so it must be numeric text. A missing entry
		// or non-numeric text makes parseInt throw NumberFormatException instead of returning a
		// code.
		return Integer.parseInt(deleteResult.get(id));
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> idList) {
		// deleteCallLog takes a String array, so the list is copied into one of exact size. An
		// empty list sends an empty array.
		String[] arry = new String[idList.size()];
		idList.toArray(arry);

		LinkedHashMap<String, String> deleteResult = this.callLogAPI.deleteCallLog(arry);
		return deleteResult;
	}

	@Override
	public BaseStoreObject getObject(String id) {
		LinkedHashMap<String, BaseStoreObject> ObjList;
		ObjList = callLogAPI.getCallLogItems(id);
		if(ObjList==null){
			Log.d("SmartSync", "Not Found this item : "+id);
			return null;
		}
		if(ObjList.size()!=0){
			// Looks the item up by the requested id, so an empty map or one keyed by something
			// else gives null.
			BaseStoreObject obj = ObjList.get(id);		
			return obj;
		}
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> idList) {	
		LinkedHashMap<String, BaseStoreObject> ObjList;
		String[] arry = new String[idList.size()];
		idList.toArray(arry);
		ObjList = callLogAPI.getCallLogItems(arry);
		return ObjList;
	}

	@Override
	public LinkedHashMap<String, String> insertObjects(
			LinkedHashMap<String, String> objList) {
		return this.callLogAPI.insert(objList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> updateObjects(
			LinkedHashMap<String, String> objList) {
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll() {
		return callLogAPI.getCallLogItems();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return callLogAPI.getCallLogList();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		return callLogAPI.getCallLogItems();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		return callLogAPI.getCallLogList();
	}
}
