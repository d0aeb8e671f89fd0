/*
 * Declares the contact and contact-group operations the sync layer calls, and hands out one shared
 * implementation chosen by the platform SDK level. getAPI creates that instance on its first
 * successful call by loading an implementation class by name, and returns the same instance
 * afterwards. All other members are abstract and are carried out by the loaded class.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class ContactAPI {
	
	/**
	 * Shared instance, created lazily by getAPI and kept for every later call.
	 */
	private static ContactAPI api = null;
	
	/**
	 * Returns the shared instance; if this call creates it, no context is set on it.
	 */
	public static ContactAPI getAPI() {
		return getAPI(null);
	}
	
	/**
	 * Build.VERSION.SDK is parsed as an integer: levels below 5 load ContactAPISdk3 and others
	 * load ContactAPISdk5, so level 4 picks Sdk3 and level 7 picks Sdk5. The context is applied
	 * only when the instance is first created, so later calls with a different context leave it
	 * unchanged.
	 */
	public static ContactAPI getAPI(Context context) {
		if (api == null) {
			int sdk = Integer.parseInt(Build.VERSION.SDK);
			String classPath = "";
			if (sdk < 5) {
				classPath = "com.skt.sync.pims4j.ContactAPISdk3";
			} else {
				classPath = "com.skt.sync.pims4j.ContactAPISdk5";
			}
			
			try {
				// asSubclass checks that the loaded class extends ContactAPI, and newInstance
				// needs a no-argument constructor. If loading or construction fails, the error is
				// rethrown as IllegalStateException and api stays null, so the next call tries
				// again.
				Class<? extends ContactAPI> realClass = Class.forName(classPath).asSubclass(ContactAPI.class);
				api = realClass.newInstance();
				if (context != null) {
					api.setContext(context);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		
		return api;
	}

	public abstract boolean checkValidContact(String rawId, String clientUid);

	public abstract Intent getContactIntent();

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsList();

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsList(
			String[] id);

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsItem();

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsItem(
			String id);

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsItem(
			String[] id);

	public abstract LinkedHashMap<String, String> insert(
			LinkedHashMap<String, String> contactList);

	public abstract LinkedHashMap<String, BaseStoreObject> update(
			LinkedHashMap<String, String> contactList);

	public abstract LinkedHashMap<String, String> delete(
			ArrayList<String> idArray);

	public abstract LinkedHashMap<String, BaseStoreObject> deleteInsert4Update(
			LinkedHashMap<String, String> contactList);

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsGroupList();

	public abstract LinkedHashMap<String, BaseStoreObject> getContactsGroupList(
			String[] groupIdArray);

	public abstract LinkedHashMap<String, String> insertGroup(
			LinkedHashMap<String, String> groupList);

	public abstract LinkedHashMap<String, BaseStoreObject> updateGroup(
			LinkedHashMap<String, String> groupList);

	public abstract LinkedHashMap<String, String> deleteGroup(
			ArrayList<String> idArray);

	public abstract void setContext(Context context);

	public abstract ContentResolver getCr();

	public abstract void setCr(ContentResolver cr);

	public abstract Cursor getCur();

	public abstract void setCur(Cursor cur);
}
