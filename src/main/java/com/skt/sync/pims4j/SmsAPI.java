/*
 * Chooses one SMS access implementation from the device's brand or manufacturer and model strings,
 * loads it by reflection, and caches it for the whole process. A Context is applied only when the
 * instance is created. The abstract methods declare the queries, inserts and deletes that each
 * implementation provides, all returning insertion-ordered maps.
 */
package com.skt.sync.pims4j;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * This class is the abstract class in order to use SMS.
 */
public abstract class SmsAPI {
	/**
	 * Cached instance, null until the first successful getAPI call; every later caller receives
	 * the same object.
	 */
	private static SmsAPI api = null;
	
	/**
	 * If this call creates the instance, no Context is set on it.
	 */
	public static SmsAPI getAPI() {
		return getAPI(null);
	}
	
	/**
	 * The context is used only on the call that creates the instance; contexts passed on later
	 * calls are ignored.
	 */
	public static SmsAPI getAPI(final Context context) {
		if (api == null) {
			String apiClass;
			Log.i("pims4j", "Build.BRAND : " + Build.BRAND + " Build.MODEL : " + Build.MODEL);
			// Brand and manufacturer are compared after toUpperCase, so letter case does not
			// matter. The first test uses BRAND and the second uses MANUFACTURER. Any model not
			// listed in a branch falls back to the common implementation.
			if (Build.BRAND.toUpperCase().equals("SAMSUNG")) {
				if (Build.MODEL.toUpperCase().equals("SHW-M100S") || Build.MODEL.toUpperCase().equals("SHW-M110S")
						|| Build.MODEL.toUpperCase().equals("SHW-M180S") || Build.MODEL.toUpperCase().equals("SHW-M190S")
						|| Build.MODEL.toUpperCase().equals("SHW-M240S") || Build.MODEL.toUpperCase().equals("SHW-M290S")
						|| Build.MODEL.toUpperCase().equals("SHW-M250S") || Build.MODEL.toUpperCase().equals("SHW-M340S")
						|| Build.MODEL.toUpperCase().equals("SHW-M250L") || Build.MODEL.toUpperCase().equals("SHW-M250K")) {
					apiClass = "com.skt.sync.pims4j.SmsAPISec";
				}
				else if (Build.MODEL.toUpperCase().equals("SHV-E110S") || Build.MODEL.toUpperCase().equals("SHV-E120S")
						|| Build.MODEL.toUpperCase().equals("SHV-E160")) {
					apiClass = "com.skt.sync.pims4j.SmsAPISec4MMS5";
				}
				else {
					apiClass = "com.skt.sync.pims4j.SmsAPICommon";
				}
			} else if (Build.MANUFACTURER.toUpperCase().equals("LGE")) {
				if (Build.MODEL.toUpperCase().equals("LG-SU370") || Build.MODEL.toUpperCase().equals("LG-SU660")
						|| Build.MODEL.toUpperCase().equals("LG-SU760") || Build.MODEL.toUpperCase().equals("LG-SU880")
						|| Build.MODEL.toUpperCase().equals("LG-SU640") || Build.MODEL.toUpperCase().equals("LG-SU540")) {
					apiClass = "com.skt.sync.pims4j.SmsAPILge";
				}
				else {
					apiClass = "com.skt.sync.pims4j.SmsAPICommon";
				}
			} else {
				apiClass = "com.skt.sync.pims4j.SmsAPICommon";
			}
			Log.i("pims4j", "apiClass : " + apiClass);
			// The named class must extend SmsAPI and have an accessible no-argument constructor. A
			// failure to load or construct it is rethrown as IllegalStateException and leaves api
			// null, so the next call tries again.
			try {
				Class<? extends SmsAPI> realClass = Class.forName(apiClass).asSubclass(SmsAPI.class);
				api = realClass.newInstance();
				if (context != null) {
					api.setContext(context);
				}
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return api;
	}
	
	public abstract void setContext(Context context);
	
	/**
	 * Each query returns a LinkedHashMap, so entries keep the order in which the implementation
	 * put them; overloads narrow the result by thread id or by an array of ids.
	 */
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsList();
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationList();
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem();
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem(String[] ids);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationItems();
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String threadid);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsItems();
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsItems(String threadid);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsItems(long threadid);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsList(String[] ids);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String[] ids);
	public abstract LinkedHashMap<String, BaseStoreObject> getSmsItems(String[] ids);

	/**
	 * Inserts and deletes also return ordered maps keyed by string.
	 */
	public abstract LinkedHashMap<String, String> insert(LinkedHashMap<String, String> messages);
	public abstract LinkedHashMap<String, BaseStoreObject> insert(LinkedHashMap<String, BaseStoreObject> items, String threadid);
	public abstract LinkedHashMap<String, String> deleteSms(String[] ids);
}
