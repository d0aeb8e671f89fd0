/*
 * Reads, inserts and deletes SMS rows through a ContentResolver against the SmsSecConsts URIs,
 * returning LinkedHashMaps keyed by message _id or thread_id in query order. setContext must run
 * first, because it sets the resolver that every other method uses. Public overloads build an
 * OR-joined "_id = ?" or "thread_id = ?" selection and delegate to private helpers, which map
 * cursor rows to Sms or SmsConversation objects; the SMS list and item lookups also add null
 * entries for requested ids that were not found. Conversation entries get their recent date, and
 * for list items their distinct member addresses, from a separate per-thread query of the message
 * table. Inserts take either vCard-style text parsed into a single VNode or one body sent to each
 * address key, and report the new row id or -1.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.skt.sync.provider.sms.Sms;
import com.skt.sync.provider.sms.SmsSecConsts;
import com.skt.sync.provider.sms.SmsConversation;
import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vbuilder.VNode;
import com.skt.sync.vdata.vcard.SmsStruct;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Class for accessing SMS data stored on the device. This class reads, inserts and deletes SMS data.<br />
 * You can access data such as SmsList, SmsItems, ConversationList, ConversationItems. For more information, here are described in the following.<br /><br />
 * 
 * <b>SmsList</b><br />
 * set of SMS id and version (date) information<br />
 * Key : SMS ID<br /><br />
 * 
 * <b>SmsItems</b><br />
 * set of SMS with all detail information<br />
 * Key : SMS ID<br /><br />
 * 
 * <b>ConversationList</b><br />
 * set of conversations (contain recentDate, and for list items also message count, snippet and conversation members)<br />
 * Key : thread ID<br /><br />
 * 
 * <b>ConversationItems</b><br />
 * set of SMS included in conversations<br />
 * Key : SMS ID<br /><br />
 */
public class SmsAPICommon extends SmsAPI {

	/**
	 * Context given by setContext.
	 */
	private Context context = null;

	/**
	 * Content resolver used to access the SMS provider.
	 */
	private ContentResolver cr = null;

	private Cursor cur = null;
	
	private final String LOG_TAG = "pims4j";
	
	/**
	 * Built from getClass() when the object is constructed, so messages from a subclass instance
	 * carry the subclass's name.
	 */
	private final String LOG_PREFIX = "[" + this.getClass().getName() + "] ";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#setContext(android.content.Context)
	 */
	@Override
	public void setContext( Context context ) {
		// The resolver taken here is used by every query, insert and delete below, so calling any
		// of them before setContext throws NullPointerException on cr; a null context throws here
		// as well.
		this.context = context;
		this.cr = this.context.getContentResolver();
        
		Log.d(LOG_TAG, LOG_PREFIX + "this is sms common api. it use [" + SmsSecConsts.CONTENT_URI + "] for content_uri");
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsList()
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsList() {
		// Null ids give an empty selection with no arguments, so every message is listed and no
		// null entries are added.
		return getSmsList(null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsList(java.lang.String[])
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsList(String[] idList) {
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() START!");
		// Only _id and date are read; the date is stored as the version so a caller can compare
		// messages without loading their bodies.
		String projection[] = new String[] { "_id", "date" };
		String where = "";
		// One placeholder per requested id, joined by OR; for {"3","7"} the selection is "_id = ?
		// OR _id = ?" and the same array becomes the arguments, so their counts always match. An
		// empty array leaves the selection empty.
		if (idList != null && idList.length != 0) {
			for (int i = 0; i < idList.length; i++) {
				if (i == 0) {
					where = where + "_id = ?";
				}
				else {
					where = where + " OR _id = ?";
				}

			}
		}
		// Rows arrive newest first, and LinkedHashMap keeps that insertion order for callers.
		String sort = "date DESC";

		LinkedHashMap<String, BaseStoreObject> smsList = new LinkedHashMap<String, BaseStoreObject>();

		Cursor listCur = cr.query(SmsSecConsts.CONTENT_URI, projection, where, idList, sort);
		// On a null cursor the empty map is returned, and no null entries are added for the
		// requested ids.
		if(listCur == null) {
			Log.e(LOG_TAG, LOG_PREFIX + "list Cursor is null!");
		} else {
			if (listCur.moveToFirst()) {
				do {
					Sms s = new Sms();
					String id = listCur.getString(listCur.getColumnIndex("_id"));
					s.setId(id);
					s.setVersion(listCur.getString(listCur.getColumnIndex("date")));
					smsList.put(id, s);
				} while (listCur.moveToNext());
			}
			listCur.close();
			
			// requested ids that were not found are mapped to null
			Set<String> contactId = smsList.keySet();
			// The inner scan finishes before each put, so the key-set view is never iterated while
			// the map changes. For a request of {"3","9","9"} where only 3 exists, the result is
			// {3=Sms, 9=null}; the second "9" finds the null entry already added and is skipped.
			if(idList != null) {
				for(int i=0; i< idList.length ; i++) {
					boolean existId = false;
					for(String id : contactId) {
						if(idList[i].equals(id)) {
							existId = true;
							break;
						}
					}
					if(!existId) {
						smsList.put(idList[i],  null);
					}
				}
			}
			
			Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() count : " + smsList.size());
			Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() END!");
		}
		return smsList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsItems()
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsItems() {
		// Null selection and null arguments select every message; with no ids, no null entries are
		// added.
		return getSmsItems(null, null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsItems(long)
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsItems(long date) {
		LinkedHashMap<String, BaseStoreObject> value = null;
		// A date of zero or less returns null, not an empty map.
		if(!(date <= 0)) {
			String wehreClause = "date >= ?";
			String[] value2 = new String[1];
			value2[0] = String.valueOf(date);
			// Selects messages whose date is at or after the given value, newest first.
			value = getSmsItems(wehreClause, value2);
			// The helper treats its arguments as ids, so it adds a null entry keyed by the date
			// string (e.g. "1000"=null) when no message has that id; this removes only that null
			// entry and keeps a real message whose id equals the string.
			if(value.get(value2[0]) == null)
				value.remove(value2[0]);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsItems(java.lang.String)
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsItems(String id) {
		LinkedHashMap<String, BaseStoreObject> value = null;
		// A null id returns null rather than an empty map.
		if(id == null) {
			
		} else {
			String wehreClause = "_id = ?";
			String[] value2 = new String[1];
			value2[0] = id;
			// The map holds one entry: the message, or the id mapped to null when it is absent.
			value = getSmsItems(wehreClause, value2);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsItems(java.lang.String[])
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsItems(String[] id) {
		 String where = "";
		 // Same OR-joined placeholder selection as getSmsList; a null or empty array leaves the
		 // selection empty, so every message is returned.
		 if (id != null && id.length != 0) {
			for (int i = 0; i < id.length; i++) {
				if (i == 0) {
					where = where + "_id = ?";
				}
				else {
					where = where + " OR _id = ?";
				}
			}
		}
		String[] value2 = id;
		return getSmsItems(where, value2);
	}

	/**
	 * Searching method about sms items and return data.<br />
	 * 
	 * @param where
	 *            selection to retrieve data
	 * @param id
	 *            selection arguments
	 * @return sms item LinkedHashMap (requested values that were not found are mapped to null)
	 */
	private LinkedHashMap<String, BaseStoreObject> getSmsItems(String where, String[] id) {
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsItems() START!");
		// Same columns and mapping as the private getSmsConversationItems, so both produce
		// identical Sms objects for a row.
		String projection[] = new String[] { "_id", "thread_id", "address", "person", "date",
				"protocol", "read", "status", "type", "reply_path_present", "subject",
				"body", "service_center" };
		String sort = "date DESC";

		LinkedHashMap<String, BaseStoreObject> smsItems = new LinkedHashMap<String, BaseStoreObject>();

		Cursor itemCur = cr.query(SmsSecConsts.CONTENT_URI, projection, where, id, sort);

		// When rows exist, moveToNext from the initial position before the first row visits each
		// row once.
		if (itemCur.getCount() > 0) {			
			while(itemCur.moveToNext()) {
				Sms s = new Sms();
				String id2 = itemCur.getString(itemCur.getColumnIndex("_id"));
				s.setId(id2);
				s.setThread_id(itemCur.getString(itemCur.getColumnIndex("thread_id")));
				s.setAddress(itemCur.getString(itemCur.getColumnIndex("address")));
				s.setPerson(itemCur.getString(itemCur.getColumnIndex("person")));
				s.setDate(itemCur.getString(itemCur.getColumnIndex("date")));
				// The version is the date string, the same value getSmsList reports as the
				// version.
				s.setVersion(s.getDate());
				s.setProtocol(itemCur.getString(itemCur.getColumnIndex("protocol")));
				s.setRead(itemCur.getString(itemCur.getColumnIndex("read")));
				s.setStatus(itemCur.getString(itemCur.getColumnIndex("status")));
				s.setType(itemCur.getString(itemCur.getColumnIndex("type")));
				s.setReply_path_present(itemCur.getString(itemCur.getColumnIndex("reply_path_present")));
				s.setSubject(itemCur.getString(itemCur.getColumnIndex("subject")));
				s.setBody(itemCur.getString(itemCur.getColumnIndex("body")));
				s.setService_center(itemCur.getString(itemCur.getColumnIndex("service_center")));
				
				smsItems.put(id2, s);
			}
		}
		// Closed before the fill-in step, which uses only the map.
		itemCur.close();
		
		Set<String> contactId = smsItems.keySet();
		// Same fill-in as getSmsList: each argument with no matching _id is appended after the
		// found rows and mapped to null.
		if(id != null) {
			for(int i=0; i< id.length ; i++) {
				boolean existId = false;
				for(String id3 : contactId) {
					if(id[i].equals(id3)) {
						existId = true;
						break;
					}
				}
				if(!existId) {
					smsItems.put(id[i],  null);
				}
			}
		}
		
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() count : " + smsItems.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsList() END!");
		return smsItems;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationList()
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationList() {
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationList() START!");
		
		LinkedHashMap<String, BaseStoreObject> smsConversationList = new LinkedHashMap<String, BaseStoreObject>();
		
		// Only thread_id is read from this cursor; recentDate comes from a second query per thread
		// through getConversationETCData.
		String projection[] = new String[] { "thread_id", "msg_count", "snippet" };
		String sortOrder = "thread_id DESC";
		Cursor converListCur = cr.query(SmsSecConsts.CONTENT_URI_CONVERSATION, projection, null, null, sortOrder);

		if (converListCur.moveToFirst()) {			
			do {
				SmsConversation sc = new SmsConversation();
				
				String threadId = converListCur.getString(converListCur.getColumnIndex("thread_id"));
				sc.setThreadId(threadId);
				
				String recentDate = "";
				// Element 0 is always the recent date, so this loop just takes it; the member
				// addresses are ignored here.
				ArrayList<String> conversationETCData = getConversationETCData(threadId);
				for(int i=0 ; i<conversationETCData.size() ; i++) {
					if(i==0) {
						recentDate = conversationETCData.get(i);
					}
				}
				sc.setRecentDate(recentDate);
				
				// Keyed by thread id, and threads arrive in descending thread_id order.
				smsConversationList.put(threadId, sc);
			} while (converListCur.moveToNext());
		}
		converListCur.close();

		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationList() count : " + smsConversationList.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationList() END!");
		
		return smsConversationList;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationListItem()
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem() {
		return getSmsConversationListItem(null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationListItem(java.lang.String[])
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationListItem(String[] threadIdList) {
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationListItem() START!");
		
		String where = "";
		// One "thread_id = ?" placeholder per id, joined by OR; null or empty leaves the selection
		// empty, so all threads are listed.
		if( threadIdList != null && threadIdList.length != 0 ) {
			for( int i = 0; i < threadIdList.length; i++ ) {
				if( i == 0 ) {
					where = where + "thread_id = ?";
				} else {
					where = where + " OR thread_id = ?";
				}
			}
		}
		
		LinkedHashMap<String, BaseStoreObject> smsConversationListItem = new LinkedHashMap<String, BaseStoreObject>();
		
		String projection[] = new String[] { "thread_id", "msg_count", "snippet" };
		String sortOrder = "thread_id DESC";
		Cursor converItemCur = cr.query(SmsSecConsts.CONTENT_URI_CONVERSATION, projection, where, threadIdList, sortOrder);

		if (converItemCur.moveToFirst()) {			
			do {
				SmsConversation sc = new SmsConversation();
				
				String threadId = converItemCur.getString(converItemCur.getColumnIndex("thread_id"));
				sc.setThreadId(threadId);
				// Unlike getSmsConversationList, count, snippet and members are filled in here.
				sc.setMsgCount(converItemCur.getString(converItemCur.getColumnIndex("msg_count")));
				sc.setSnipeet(converItemCur.getString(converItemCur.getColumnIndex("snippet")));
				
				String recentDate = "";
				ArrayList<String> conversationMember = new ArrayList<String>();
				ArrayList<String> conversationETCData = getConversationETCData(threadId);
				// Splits the helper's list: for ["300","A","B"] recentDate is "300" and the
				// members are A and B.
				for(int i=0 ; i<conversationETCData.size() ; i++) {
					if(i==0) {
						recentDate = conversationETCData.get(i);
					} else {
						conversationMember.add(conversationETCData.get(i));
					}
				}
				sc.setRecentDate(recentDate);
				sc.setConversationMember(conversationMember);
				
				smsConversationListItem.put(threadId, sc);
			} while (converItemCur.moveToNext());
		}
		converItemCur.close();

		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationListItem() count : " + smsConversationListItem.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationListItem() END!");
		
		return smsConversationListItem;
	}
	
	/**
	 * Searching method about conversation additional data.
	 * 
	 * @param threadId. use key for this method
	 * @return Conversation's recentDate as first element, followed by the conversation's members
	 */
	private ArrayList<String> getConversationETCData(String threadId) {
		// Element 0 is the newest date as a string and the rest are distinct addresses in
		// first-seen order; rows (A,100), (B,300), (A,200) give ["300","A","B"]. A thread with no
		// messages gives ["0"].
		ArrayList<String> conversationETCData = new ArrayList<String>();
		
		String where = "thread_id = ?";
		String projection[] = new String[] { "thread_id", "address", "date" };
		// Starts at 0, so only positive dates can replace it.
		long recentDate = 0;

		ArrayList<String> conversationMember = new ArrayList<String>();
		
		// No sort order is given, so member order follows the provider's row order.
		Cursor csCur = cr.query(SmsSecConsts.CONTENT_URI, projection, where, new String[] {threadId}, null);

		if (csCur.moveToFirst()) {
			do {
					boolean existMember = false;
					// 1. read conversation member
					String address = csCur.getString(csCur.getColumnIndex("address"));
					long date = csCur.getLong(csCur.getColumnIndex("date"));

					// This linear scan keeps the member list free of duplicates while keeping the
					// order in which addresses first appear.
					for(String member : conversationMember) {
						if(member.equals(address)) {
							// Already exist member
							existMember = true;
							break;
						}
					}
					if(existMember == false) {
						conversationMember.add(address);
					}

					// 2. read conversation recent date
					if(date> recentDate) {
						recentDate = date;
					}
				} while (csCur.moveToNext());
		}
		csCur.close();
		
		// The date is always added first, so the list is never empty and callers can read index 0
		// without checking.
		conversationETCData.add(String.valueOf(recentDate));
		for(String member : conversationMember) {
			conversationETCData.add(member);
		}
		return conversationETCData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationItems()
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems() {
		// Null selection and arguments select every message, newest first.
		return getSmsConversationItems(null, null);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationItems(java.lang.String)
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String threadId) {
		LinkedHashMap<String, BaseStoreObject> value = null;
		// A null thread id returns null rather than an empty map.
		if(threadId == null) {
			
		} else {
			String wehreClause = "thread_id = ?";
			String[] value2 = new String[1];
			value2[0] = threadId;
			value = getSmsConversationItems(wehreClause, value2);
		}
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#getSmsConversationItems(java.lang.String[])
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String[] threadId) {
		String where = "";
		// OR-joined thread_id placeholders; a null or empty array leaves the selection empty, so
		// every message is selected.
		if( threadId != null && threadId.length != 0) {
			for( int i = 0; i < threadId.length; i++ ) {
				if( i == 0 ) {
					where = where + "thread_id = ?";
				} else {
					where = where + " OR thread_id = ?";
				}
			}
		}
		String[] value2 = threadId;
		return getSmsConversationItems(where, value2);
	}
	
	/**
	 * Searching method about conversation items and return data.
	 * It uses conversation ID (search point field is thread_id of sms table).
	 * 
	 * @param where
	 *            selection to retrieve data
	 * @param value
	 *            selection arguments
	 * @return sms item LinkedHashMap
	 */
	private LinkedHashMap<String, BaseStoreObject> getSmsConversationItems(String where, String[] value) {
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationItems() START!");
		
		String projection[] = new String[] { "_id", "thread_id", "address", "person", "date",
				"protocol", "read", "status", "type", "reply_path_present", "subject",
				"body", "service_center" };
		String sort = "date DESC";

		// Keys are message _id values while the arguments are thread ids, so, unlike getSmsItems,
		// no null entries are added for threads without messages.
		LinkedHashMap<String, BaseStoreObject> smsItems = new LinkedHashMap<String, BaseStoreObject>();

		Cursor converItemCur = cr.query(SmsSecConsts.CONTENT_URI, projection, where, value, sort);

		if (converItemCur.moveToFirst()) {			
			do {
				Sms s = new Sms();
				String id = converItemCur.getString(converItemCur.getColumnIndex("_id"));
				s.setId(id);
				s.setThread_id(converItemCur.getString(converItemCur.getColumnIndex("thread_id")));
				s.setAddress(converItemCur.getString(converItemCur.getColumnIndex("address")));
				s.setPerson(converItemCur.getString(converItemCur.getColumnIndex("person")));
				s.setDate(converItemCur.getString(converItemCur.getColumnIndex("date")));
				s.setVersion(s.getDate());
				s.setProtocol(converItemCur.getString(converItemCur.getColumnIndex("protocol")));
				s.setRead(converItemCur.getString(converItemCur.getColumnIndex("read")));
				s.setStatus(converItemCur.getString(converItemCur.getColumnIndex("status")));
				s.setType(converItemCur.getString(converItemCur.getColumnIndex("type")));
				s.setReply_path_present(converItemCur.getString(converItemCur.getColumnIndex("reply_path_present")));
				s.setSubject(converItemCur.getString(converItemCur.getColumnIndex("subject")));
				s.setBody(converItemCur.getString(converItemCur.getColumnIndex("body")));
				s.setService_center(converItemCur.getString(converItemCur.getColumnIndex("service_center")));
				
				smsItems.put(id, s);
			} while (converItemCur.moveToNext());
		}
		converItemCur.close();

		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationItems() count : " + smsItems.size());
		Log.d(LOG_TAG, LOG_PREFIX + "getSmsConversationItems() END!");
		
		return smsItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#insert(java.util.LinkedHashMap)
	 */
	@Override
	public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> insertMap) {
		// Result keys keep the input order; each value is the new row id as a string, or "-1".
		LinkedHashMap<String, String> insertResultMap = new LinkedHashMap<String, String>();

		Set<String> insertKeySet = insertMap.keySet();
		for (String insertKey : insertKeySet) {
			String vcard = insertMap.get(insertKey);
			
			VCardParser parser = new VCardParser();
	        VDataBuilder builder = new VDataBuilder();
	        boolean parsed = false;
			try {
				// Parse exceptions are printed and leave parsed false, so they end in "-1" just
				// like a parse that returns false.
				parsed = parser.parse(vcard, "UTF-8", builder);
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

	        if (!parsed) {
	        	Log.d(LOG_TAG, "Could not parse vCard data !!!!");
	        	insertResultMap.put(insertKey, "-1");
	        	continue;
	        }
	        
	        List<VNode> pimCallLogs = builder.vNodeList;

	        // exactly one node is expected per entry
	        if( pimCallLogs.size() > 1 || pimCallLogs.size() <= 0 ) {
	        	Log.w(LOG_TAG, "pimCallLog error");
	        	insertResultMap.put(insertKey, "-1");
	        	continue;
	        }
	        
	        Sms sms = null;
	        // Runs once because of the size check above.
	        for (VNode cl : pimCallLogs) {
	        	SmsStruct pimCallLog = new SmsStruct();
	        	sms = pimCallLog.constructSmsFromVNode(cl);
	        }
	        // insertSms returns -1 when the provider gives back no Uri, so "-1" marks any failed
	        // entry.
	        insertResultMap.put(insertKey, String.valueOf(insertSms(sms)));
		}
		
		return insertResultMap;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#insert(java.util.LinkedHashMap, java.lang.String)
	 */
	@Override
	public LinkedHashMap<String, BaseStoreObject> insert(LinkedHashMap<String, BaseStoreObject> map, String data) {
		// Each key is used as the recipient address; the caller's map is updated in place and
		// returned.
		Set<String> keySet = map.keySet();
		for(String key : keySet) {
			Sms sms = new Sms();
			sms.setBody(data);
			// Read and type get fixed values, and the date is the current time in milliseconds,
			// which also becomes the version.
			sms.setRead("0");
			sms.setType("2");
			sms.setAddress(key);
			sms.setDate(String.valueOf(System.currentTimeMillis()));
			sms.setVersion(sms.getDate());
			long id = insertSms(sms);
			if(id >= 0) {
				sms.setId(String.valueOf(id));
				// Only values of keys already present are replaced, so the key set does not change
				// and the loop over it stays valid.
				map.put(key, sms);
			} else {
				// A failed insert maps the address to null.
				map.put(key, null);
			}
		}
		return map;
	}

	/**
	 * Processor for insert sms item.<br />
	 * 
	 * @param sms
	 * @return success : insert id<br />fail : -1
	 */
	public long insertSms(Sms sms) {
		// -1 is returned when the provider gives back no Uri.
		long smsId = -1;
		ContentValues values = new ContentValues();
		
		// _id and thread_id are not among the values; the new id is read from the returned Uri.
		values.put("address", sms.getAddress());
		values.put("person", sms.getPerson());
		values.put("date", sms.getDate());
		values.put("protocol", sms.getProtocol());
		values.put("read", sms.getRead());
		values.put("status", sms.getStatus());
		values.put("type", sms.getType());
		values.put("reply_path_present", sms.getReply_path_present());
		values.put("subject", sms.getSubject());
		values.put("body", sms.getBody());
		values.put("service_center", sms.getService_center());
		
		Uri smsUri = cr.insert(SmsSecConsts.CONTENT_URI, values);
		if (smsUri != null) {
			// parseId reads the last path segment of the Uri as a number.
			smsId = ContentUris.parseId(smsUri);
		}
		return smsId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.skt.sync.pims4j.SmsAPI#deleteSms(java.lang.String[])
	 */
	@Override
	public LinkedHashMap<String, String> deleteSms(String[] smsIdList) {
		// Each value is the deleted-row count as a string, e.g. "1" when the message existed and
		// "0" when it did not.
		LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();
		
		String where = "_id =? ";
		// One delete per id; a null array throws NullPointerException. If an id appears twice, the
		// second delete returns "0" and overwrites the earlier "1", keeping the key's position.
		for (String SmsId : smsIdList) {
			deleteResultMap.put(SmsId, String.valueOf(cr.delete(SmsSecConsts.CONTENT_URI, where, new String[] { SmsId })));
		}
		return deleteResultMap;
	}
}
