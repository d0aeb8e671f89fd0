/*
 * Common contract for the data stores served over GroupDAV. A store reports its name, may hand out
 * a named sub-store, and supports single and batch insert, update, delete and fetch of objects
 * keyed by string id. Batch calls take and return LinkedHashMaps keyed by id. The Etag and id or
 * sync-token overloads of getObjectAll are the other read entry points.
 */
package org.mortbay.ijetty.groupdav;

import com.skt.sync.pims4j.BaseStoreObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface IWebdavStore {
	public String getStoreName();
	public String getStoreName(BaseStoreObject object);
	public IWebdavStore getSubStore(ITransaction transaction, String storename);
	public String checkObject(String id);
	public String insertObject(String object);
	public LinkedHashMap<String, String> insertObjects(LinkedHashMap<String, String> objList);
	public String updateObject(String etag, String object);
	public LinkedHashMap<String, BaseStoreObject> updateObjects(LinkedHashMap<String, String> objList);
	public int deleteObject(String id);
	public LinkedHashMap<String, String> deleteObjects(ArrayList<String> id);
	public BaseStoreObject getObject(String id);
	public LinkedHashMap<String, BaseStoreObject> getObjects(ArrayList<String> id);
	public LinkedHashMap<String, BaseStoreObject> getObjectAll();
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag();
	public LinkedHashMap<String, BaseStoreObject> getObjectAll(String syncToken);
	public LinkedHashMap<String, BaseStoreObject> getObjectAllEtag(String syncToken);
}
