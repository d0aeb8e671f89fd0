/*
 * Adapts contacts to the store contract through the ContactAPI obtained from ContactAPI.getAPI.
 * Single insert, update and delete wrap their argument in a one-element map or list, call insert,
 * update or delete, and read the answer back by key. Full reads use getContactsItem and Etag
 * listings use getContactsList. The id-taking overloads of both delegate to those same calls.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.ContactAPI;
import com.skt.sync.provider.contact.Contact;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LocalContactsStore implements IWebdavStore {
	private ContactAPI contactAPI = null; 

	public LocalContactsStore(Context context) {
		Log.d("SmartSync", "################# context of LocalContactsLogStore : " + context);
		this.contactAPI = ContactAPI.getAPI(context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.CONTACTS;
	}
	
	@Override
	public String getStoreName(BaseStoreObject object) {
		return GroupDAVStoreType.CONTACTS;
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
		Log.w("SmartSync", "################ insertObject call");
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
		// The "1" key only tags the lone entry so it can be found again in the returned map.
		String tmpGroupID = "1";
		insertMap.put(tmpGroupID, object);
		LinkedHashMap<String, String> returnObject = this.contactAPI.insert(insertMap);
		String returnId = returnObject.get(tmpGroupID);
		// A returned id that parses to a positive int, e.g. "57", is passed back. "0" or "-3" is
		// logged and gives null, and missing or non-numeric text throws NumberFormatException.
		if(Integer.parseInt(returnId)>0){
			return returnId;
		}else{
			Log.d("SmartSync", "################ insertObject is FAIL : "+returnId);
			return null;
		}
	}

	@Override
	public String updateObject(String id, String object) {
		Log.w("SmartSync", "################ Modify ID="+id);
		LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
		updateMap.put(id, object);
		LinkedHashMap<String, BaseStoreObject> returnObject = this.contactAPI.update(updateMap);
		// Casting to Contact requires the update result to hold Contact objects. Any entry present
		// for id counts as success, and the caller's id is echoed back.
		Contact returnContact = (Contact) returnObject.get(id);
		if(returnContact != null){
			return id;
		}else{
			Log.d("SmartSync", "################ updateObject is FAIL : "+id);
			return null;
		}
	}

	@Override
	public int deleteObject(String id) {
		Log.w("SmartSync", "################ Delete ID="+id);
		ArrayList<String> deleteId = new ArrayList<String>();
		deleteId.add(id);
		LinkedHashMap<String, String> deleteResult = this.contactAPI.delete(deleteId);
		// Parses the API's value for id as an int. A missing entry throws NumberFormatException.
		return Integer.parseInt(deleteResult.get(id));
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> idList) {
		LinkedHashMap<String, String> deleteResult = this.contactAPI.delete(idList);
		return deleteResult;
	}

	@Override
	public BaseStoreObject getObject(String id) {
		LinkedHashMap<String, BaseStoreObject> ObjList;
		ObjList = this.contactAPI.getContactsItem(id);
		if(ObjList==null){
			Log.d("SmartSync", "Not Found this item : "+id);
			return null;
		}
		if(ObjList.size()!=0){
			// Picks the entry by the requested id. A map keyed by something else gives null.
			BaseStoreObject obj = ObjList.get(id);		
			return obj;
		}
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> idList) {	
		LinkedHashMap<String, BaseStoreObject> ObjList;
		// Exact-size array copy for the array overload of getContactsItem.
		String[] arry = new String[idList.size()];
		idList.toArray(arry);
		ObjList = this.contactAPI.getContactsItem(arry);
		return ObjList;
	}

	@Override
	public LinkedHashMap<String, String> insertObjects(
			LinkedHashMap<String, String> objList) {
		return this.contactAPI.insert(objList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> updateObjects(
			LinkedHashMap<String, String> objList) {
		return this.contactAPI.update(objList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll() {
		return this.contactAPI.getContactsItem();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return this.contactAPI.getContactsList();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		// Returns the same full item map as getObjectAll(); the id plays no part in it.
		return this.contactAPI.getContactsItem();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		return this.contactAPI.getContactsList();
	}
}
