/*
 * Reads, inserts and deletes rows of the platform call log through a ContentResolver, passing
 * records as com.skt.sync.provider.calllog.CallLog objects. The read methods return maps keyed by
 * row id in newest-call-first order. For id lookups they also add a null value for each requested
 * id that has no row, so a caller can tell missing records apart. The list read loads only id and
 * date, while the item reads load every column. Inserts take vCard text for each client uid, parse
 * it into a single node, convert it and report the new row id or -1; deletes report, for each id,
 * how many rows went.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.util.Log;

import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vbuilder.VNode;
import com.skt.sync.vdata.vcard.CallLogStruct;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CallLogAPI {
	private final String LOG_TAG = "pims4j";
	private final String LOG_PREFIX = "[" + getClass().getName() + "] ";

	/**
	 * Resolver taken from the context at construction; every query, insert and delete in this
	 * class goes through it.
	 */
	private ContentResolver cr;
	private Context context;

	public CallLogAPI(Context context) {
		this.context = context;
		this.cr = this.context.getContentResolver();
	}

	public LinkedHashMap<String, BaseStoreObject> getCallLogList() {
		return this.getCallLogList(null);
	}

	/**
	 * Builds one "_id = ?" term per id, joined with OR, and passes the ids as selection args, so
	 * three ids give "_id = ? OR _id = ? OR _id = ?". A null or empty array leaves the where
	 * clause empty, so no row filter is applied.
	 */
	public LinkedHashMap<String, BaseStoreObject> getCallLogList(String[] id) {
		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogList() START!");

		// SQL
		String[] projection = { CallLog.Calls._ID, CallLog.Calls.DATE, };

		String where = "";
		int i = 0;
		if (id != null && id.length != 0) {
			for (i = 0; i < id.length; i++) {
				if (i == 0) {
					where = where + CallLog.Calls._ID + " = ?";
				} else {
					where = where + " OR " + CallLog.Calls._ID + " = ?";
				}
			}
		}
		// Newest first; the LinkedHashMap keeps this cursor order when iterated.
		String sort = CallLog.Calls.DATE + " DESC";

		// DB SELECT (COMMON)
		LinkedHashMap<String, BaseStoreObject> callLogList = new LinkedHashMap<String, BaseStoreObject>();

		Cursor listCur = cr.query(CallLog.Calls.CONTENT_URI, projection, where,
				id, sort);
		if (listCur.moveToFirst()) {
			do {
				// Only id and version are filled here, and the version is the row's DATE value
				// read as a string.
				com.skt.sync.provider.calllog.CallLog callLog = new com.skt.sync.provider.calllog.CallLog();

				// id
				String callLogId = listCur.getString(listCur
						.getColumnIndex(CallLog.Calls._ID));
				callLog.setId(callLogId);

				// version
				callLog.setVersion(listCur.getString(listCur
						.getColumnIndex(CallLog.Calls.DATE)));

				// put Object into LinkedHashMap
				callLogList.put(callLogId, callLog);
			} while (listCur.moveToNext());
		}
		listCur.close();

		// check resolve delete list
		Set<String> contactId = callLogList.keySet();
		// Each requested id with no returned row gets a null entry after the found rows; for ids
		// [5, 9] where only 9 exists, the map ends as {9: record, 5: null}.
		if (id != null) {
			for (i = 0; i < id.length; i++) {
				boolean existId = false;
				// Check exist ID
				for (String checkId : contactId) {
					if (id[i].equals(checkId)) {
						existId = true;
						break;
					}
				}

				// Add NULL for missing ID
				if (!existId) {
					callLogList.put(id[i], null);
				}
			}
		}

		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogList() count : "
				+ callLogList.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogList() END!");

		return callLogList;
	}

	/**
	 * Reads every row with all columns; no null entries are added, since there are no args.
	 */
	public LinkedHashMap<String, BaseStoreObject> getCallLogItems() {
		return this.getCallLogItems(null, null);
	}

	/**
	 * A non-positive date returns null rather than a map. Otherwise only calls whose DATE is at or
	 * after the value are read, and no null entries are added because the filter is not on id.
	 */
	public LinkedHashMap<String, BaseStoreObject> getCallLogItems(long date) {
		if (date <= 0) {
			return null;
		} else {
			String where = CallLog.Calls.DATE + " >= ?";
			String[] value = { String.valueOf(date) };
			return this.getCallLogItems(where, value);
		}
	}

	/**
	 * A null id returns null; otherwise at most the matching row is read, and if none matches the
	 * map holds that id with a null value.
	 */
	public LinkedHashMap<String, BaseStoreObject> getCallLogItems(String id) {
		if (id == null) {
			return null;
		} else {
			String where = CallLog.Calls._ID + " = ?";
			String[] value = { id };
			return this.getCallLogItems(where, value);
		}
	}

	/**
	 * Builds the same OR-joined id filter as getCallLogList; a null array returns null, and an
	 * empty array leaves the where clause empty.
	 */
	public LinkedHashMap<String, BaseStoreObject> getCallLogItems(String[] id) {
		if (id == null) {
			return null;
		} else {
			String where = "";
			int i = 0;
			if (id != null && id.length != 0) {
				for (i = 0; i < id.length; i++) {
					if (i == 0) {
						where = where + CallLog.Calls._ID + " = ?";
					} else {
						where = where + " OR " + CallLog.Calls._ID + " = ?";
					}
				}
			}
			String[] value = id;
			return this.getCallLogItems(where, value);
		}
	}

	/**
	 * Runs the query with every column and keys each row by its id, newest first. Afterwards, for an
	 * id filter, each selection arg that is not already a key is added with a null value.
	 */
	private LinkedHashMap<String, BaseStoreObject> getCallLogItems(
			String where, String[] value) {
		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogItems() START!");

		// SQL
		String sort = CallLog.Calls.DATE + " DESC";

		// DB SELECT (COMMON)
		LinkedHashMap<String, BaseStoreObject> callLogItems = new LinkedHashMap<String, BaseStoreObject>();

		Cursor itemCur = cr.query(CallLog.Calls.CONTENT_URI, null, where,
				value, sort);
		if (itemCur.moveToFirst()) {
			do {
				com.skt.sync.provider.calllog.CallLog callLog = new com.skt.sync.provider.calllog.CallLog();

				// id
				String callLogId = itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls._ID));
				callLog.setId(callLogId);

				callLog.setCachedName(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.CACHED_NAME)));
				callLog.setCachedNumLabel(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL)));
				callLog.setCachedNumType(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE)));
				callLog.setDate(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.DATE)));
				// The version mirrors the date string, matching what getCallLogList sets, so both
				// reads report the same version for a row.
				callLog.setVersion(callLog.getDate());
				callLog.setDuration(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.DURATION)));
				callLog.setNewCall(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.NEW)));
				callLog.setNumber(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.NUMBER)));
				callLog.setType(itemCur.getString(itemCur
						.getColumnIndex(CallLog.Calls.TYPE)));
				
				// SMS Call log type (message type)
				if (itemCur.getColumnIndex("type_ext1") >= 0) {
					String type_ext1 = itemCur.getString(itemCur.getColumnIndex("type_ext1"));
					if (type_ext1 != null) {
						if ( type_ext1.equals("RX01EXT01TYPE21") || type_ext1.equals("RX02EXT01TYPE21") )
						  callLog.setCalllogType("SMS") ;
					}
				}
				// SAMSUNG 예외 처리
				if (Build.BRAND != null && Build.BRAND.toUpperCase().equals("SAMSUNG")) {
					// On devices with this brand, a row whose numbertype column exists and holds
					// null is also marked SMS; either check alone can set the type.
					if (itemCur.getColumnIndex("numbertype") >= 0) {
						if (itemCur.getString(itemCur.getColumnIndex("numbertype")) == null) {
							callLog.setCalllogType("SMS");
						}
					}
				}
				
				

				// put Object into LinkedHashMap
				callLogItems.put(callLogId, callLog);
			} while (itemCur.moveToNext());
		}
		itemCur.close();

		// check resolve delete list
		Set<String> contactId = callLogItems.keySet();
		// The startsWith test limits null filling to id filters, so the date value from
		// getCallLogItems(long) is never added as a key; a null where or null args adds nothing.
		if (value != null && where != null && where.startsWith(CallLog.Calls._ID)) {
			for (int i = 0; i < value.length; i++) {
				boolean existId = false;
				// Check exist ID
				for (String checkId : contactId) {
					if (value[i].equals(checkId)) {
						existId = true;
						break;
					}
				}

				// Add NULL for missing ID
				if (!existId) {
					callLogItems.put(value[i], null);
				}
			}
		}

		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogItems() count : "
				+ callLogItems.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getCallLogItems() END!");

		return callLogItems;
	}

	public LinkedHashMap<String, String> insert(
			LinkedHashMap<String, String> insertMap) {
		Log.d(LOG_TAG, LOG_PREFIX + "insert() START!");

		LinkedHashMap<String, String> insertResultMap = new LinkedHashMap<String, String>();
		Set<String> insertKeySet = insertMap.keySet();
		// Every client uid gets exactly one result: the new row id as a string, or "-1" when
		// parsing fails or the vCard does not yield exactly one node.
		for (String clientUid : insertKeySet) {
			String vCardData = insertMap.get(clientUid);
			
			VCardParser parser = new VCardParser();
			VDataBuilder builder = new VDataBuilder();
			boolean parsed = false;
			// Parse exceptions are printed and swallowed, which leaves parsed false so the entry
			// takes the -1 path.
			try {
				parsed = parser.parse(vCardData, "UTF-8", builder);
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!parsed) {
				Log.d("XXXXX", "Could not parse vCard data !!!!");
				insertResultMap.put(clientUid, "-1");
				continue;
			}
			
			List<VNode> pimCallLogs = builder.vNodeList;
			// The two bounds together require exactly one node, so the loop below runs once and
			// converts that node.
			if (pimCallLogs.size() <= 1 && pimCallLogs.size() > 0) {
				com.skt.sync.provider.calllog.CallLog callLog = null;

				// vNode to CallLog Object.
				for ( VNode pimCallLog : pimCallLogs ) {
					CallLogStruct callLogStruct = new CallLogStruct();
					callLog = callLogStruct.constructCallLogFromVNode(pimCallLog);
				}
				// insert CallLog
				long serverUid = insertCallLog(callLog);

				// The row id from insertCallLog is stored as text, so 42 becomes "42".
				insertResultMap.put(clientUid, String.valueOf(serverUid));
			} else {
				Log.w("CallLogAPI", "pimCallLog error");
				insertResultMap.put(clientUid, "-1");
			}
		}

		Log.d(LOG_TAG, LOG_PREFIX + "insert() count : " + insertResultMap.size());
		Log.d(LOG_TAG, LOG_PREFIX + "insert() END!");

		return insertResultMap;
	}

	public long insertCallLog(com.skt.sync.provider.calllog.CallLog callLog) {
		// new record
		ContentValues values = new ContentValues();

		// name
		values.put(CallLog.Calls.CACHED_NAME, callLog.getCachedName());
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL,
				callLog.getCachedNumLabel());
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE,
				callLog.getCachedNumType());
		values.put(CallLog.Calls.DATE, callLog.getDate());
		values.put(CallLog.Calls.DURATION, callLog.getDuration());
		values.put(CallLog.Calls.NUMBER, callLog.getNumber());
		values.put(CallLog.Calls.NEW, callLog.getNewCall());
		values.put(CallLog.Calls.TYPE, callLog.getType());
		Uri newSelectedContact = this.cr.insert(CallLog.Calls.CONTENT_URI,
				values);
		long contactId = ContentUris.parseId(newSelectedContact);

		// return id
		return contactId;
	}

	/**
	 * Deletes one id at a time and stores the number of rows removed as a string, "1" for a match
	 * and "0" otherwise. A repeated id keeps its first position in the map but ends with "0",
	 * because the first delete already removed the row.
	 */
	public LinkedHashMap<String, String> deleteCallLog(String idList[]) {
		Log.d(LOG_TAG, LOG_PREFIX + "deleteCallLog() START!");

		LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();

		String where = CallLog.Calls._ID + " =? ";

		for (String id : idList) {
			deleteResultMap.put(id, String.valueOf(this.cr.delete(
					CallLog.Calls.CONTENT_URI, where, new String[] { id })));
		}

		Log.d(LOG_TAG, LOG_PREFIX + "deleteCallLog() count : "
				+ deleteResultMap.size());
		Log.d(LOG_TAG, LOG_PREFIX + "deleteCallLog() END!");

		return deleteResultMap;
	}
}
