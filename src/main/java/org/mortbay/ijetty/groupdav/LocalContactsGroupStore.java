/*
 * Adapts contact groups to the store contract through the ContactAPI obtained from
 * ContactAPI.getAPI. Single insert, update and delete wrap their argument in a one-element map or
 * list, call the group batch method, and read the answer back by key. Batch calls pass through
 * unchanged. Fetches of one or more groups go through getContactsGroupList with an id array, and
 * both no-argument reads return the full group list.
 */
package org.mortbay.ijetty.groupdav;

import android.content.Context;
import android.util.Log;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.ContactAPI;
import com.skt.sync.provider.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class LocalContactsGroupStore implements IWebdavStore {
	private Context context = null;
	private ContactAPI contactAPI = null; 

	public LocalContactsGroupStore(Context context) {
		Log.d("SmartSync", "################# context of LocalContactsGroupStore : " + context);
		this.context = context;
		this.contactAPI = ContactAPI.getAPI(this.context);
	}

	@Override
	public String getStoreName() {
		return GroupDAVStoreType.CONTACTSGROUP;
	}

	
	@Override
	public String getStoreName(BaseStoreObject object) {
		return GroupDAVStoreType.CONTACTSGROUP;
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
		LinkedHashMap<String, String> returnObject = this.contactAPI.insertGroup(insertMap);
		String returnId = returnObject.get(tmpGroupID);
		// The value stored under the key is parsed as an int. A positive number such as "12" is
		// returned as the group id, while "0" or "-1" is logged and gives null. A missing or
		// non-numeric value throws NumberFormatException.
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
		HashMap <String, BaseStoreObject> returnObject = this.contactAPI.updateGroup(updateMap);
		// The update result is cast to Contact, so the API must put Contact objects in it. A null
		// entry for id is logged as a failure and gives null; otherwise the caller's id is echoed
		// back.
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
		HashMap<String, String> deleteResult = this.contactAPI.deleteGroup(deleteId);
		// The API's value for id is parsed as an int. A missing entry throws
		// NumberFormatException.
		return Integer.parseInt(deleteResult.get(id));
	}

	@Override
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> idList) {
		LinkedHashMap<String, String> deleteResult = this.contactAPI.deleteGroup(idList);
		return deleteResult;
	}

	@Override
	public BaseStoreObject getObject(String id) {
		Log.w("SmartSync", "################# LocalContatsGroupStore getObject id="+id);
		String[] idList ={id};
		LinkedHashMap<String, BaseStoreObject> ObjList;
		ObjList = this.contactAPI.getContactsGroupList(idList);
		if(ObjList==null){
			Log.d("SmartSync", "Not Found this item : "+id);
			return null;
		}
		if(ObjList.size()!=0){
			// Unlike the other stores, this takes the first key in the returned map rather than
			// id. Whatever entry the API lists first is returned.
			Set<String> objID = ObjList.keySet(); 
			BaseStoreObject obj = ObjList.get(objID.iterator().next().toString());		
			return obj;
		}
		return null;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> idList) {	
		LinkedHashMap<String, BaseStoreObject> ObjList;
		String[] arry = new String[idList.size()];
		idList.toArray(arry);
		ObjList = this.contactAPI.getContactsGroupList(arry);
		return ObjList;
	}

	@Override
	public LinkedHashMap<String, String> insertObjects(
			LinkedHashMap<String, String> objList) {
		return this.contactAPI.insertGroup(objList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> updateObjects(
			LinkedHashMap<String, String> objList) {
		return this.contactAPI.updateGroup(objList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll() {
		return this.contactAPI.getContactsGroupList();
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag() {
		return this.contactAPI.getContactsGroupList();
	}
	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String id) {
		// Wraps the single id in an array so the same list call fetches just that group. The Etag
		// overload below does exactly the same.
		String[] idList ={id};
		return this.contactAPI.getContactsGroupList(idList);
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String id) {
		String[] idList ={id};
		return this.contactAPI.getContactsGroupList(idList);
	}
}
