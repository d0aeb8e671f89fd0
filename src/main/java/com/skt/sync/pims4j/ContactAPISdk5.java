/*
 * Reads and writes the device's contacts and contact groups through the Android ContactsContract
 * provider, converting between provider rows and the sync library's Contact and GroupList objects
 * and vCard text. Read methods query the Data or Groups tables and return LinkedHashMaps keyed by
 * raw contact id or group id, in the order rows or requested ids arrive. Write methods parse each
 * vCard value with VCardParser into VNodes and build a Contact or GroupList from it. Group writes
 * and deletes then call the resolver directly, while contact inserts and updates are queued into
 * one BatchOperation that runs after the loop. setContext (or setCr) has to run before anything
 * else, since every query and write goes through the stored resolver, and the batch-based writes
 * also hand on the stored Context. Results are reported per input key, with "-1" or null marking a
 * key whose vCard failed to parse or did not hold exactly one node.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.skt.sync.provider.contact.Address;
import com.skt.sync.provider.contact.Contact;
import com.skt.sync.provider.contact.Email;
import com.skt.sync.provider.contact.GroupList;
import com.skt.sync.provider.contact.IM;
import com.skt.sync.provider.contact.Organization;
import com.skt.sync.provider.contact.Phone;
import com.skt.sync.vdata.vbuilder.VDataBuilder;
import com.skt.sync.vdata.vbuilder.VNode;
import com.skt.sync.vdata.vcard.ContactStruct;
import com.skt.sync.vdata.vcard.GroupStruct;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Keeps the resolver and Context supplied by the caller, and every public method reads or writes
 * through that shared resolver, so one instance serves one Context.
 */
public class ContactAPISdk5 extends ContactAPI {
	private final String LOG_TAG = "pims4j";
    /**
     * Every log line starts with the runtime class name in brackets, e.g.
     * "[com.skt.sync.pims4j.ContactAPISdk5] getContactsList() START!".
     */
    private final String LOG_PREFIX = "[" + this.getClass().getName() + "] ";

    private ContentResolver cr;
    /**
     * Only reached through getCur and setCur; the query methods below declare their own local
     * cursors named cur, which shadow this field.
     */
    private Cursor cur;
    /**
     * Passed to BatchOperation and ContactOperations whenever writes are queued.
     */
    private Context context;

    public ContactAPISdk5() {
        super();
    }

    @Override
    public Intent getContactIntent() {
        // ACTION_PICK over the aggregated Contacts URI, so the picked result refers to a contact
        // rather than a raw contact.
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public ContentResolver getCr() {
        return cr;
    }
    @Override
    public Cursor getCur() {
        return cur;
    }

    @Override
    public void setCr(ContentResolver cr) {
        this.cr = cr;
    }
    @Override
    public void setCur(Cursor cur) {
        this.cur = cur;
    }
    @Override
    public void setContext(Context context) {
    	this.context = context;
        // The resolver is derived from the context here, replacing any resolver given earlier
        // through setCr.
        this.cr = this.context.getContentResolver();
    }

    /**
     * 미구현 연락처 사진 가져오기.
     */
    private byte[] getContactPhoto(String raw_contact_id) {
        Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(raw_contact_id));
        Uri photo_uri = Uri.withAppendedPath(my_contact_Uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.cr.query(photo_uri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if(cursor == null) {
        	return null;
        }
        else {
        	if(cursor.moveToFirst()) {
        		cursor.getBlob(0);
            	cursor.close();
            	return null;
        	}
        	else {
	        	cursor.close();
	        	return null;
        	}
        }
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsItem() {
        // An empty array rather than null is passed, because the array overload reads
        // idArray.length inside its row loop, and length 0 there means every raw contact is
        // returned.
        return this.getContactsItem(new String[0]);
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsItem(String rawId) {
        // Wraps one raw contact id; with a single-id filter, any returned row belongs to that id,
        // so the map holds just that key, or the whole result is null when no Data row matched.
        return this.getContactsItem(new String[] {rawId});
    }

    /**
     * Folds one Data row into contactItem, picking the branch by the row's MIMETYPE. The caller
     * positions the cursor and calls this once per row, so list-valued kinds (phones, emails,
     * addresses, IMs, organizations, groups, notes, websites) accumulate, while the name fields
     * and the photo are overwritten by the last row of their kind. Rows whose mimetype matches no
     * branch are ignored.
     */
    public void setContactItem(Contact contactItem, Cursor cur) {
        // Phone.MIMETYPE is the shared Data mimetype column name, so this lookup works for rows of
        // every kind.
        String mimetype = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
        if(mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
        	// CONTACT_ID is the aggregated contact's id, separate from the raw contact id the
        	// callers store through setId.
        	contactItem.setContactId(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
            contactItem.setDisplayName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
            contactItem.setFamilyName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
            contactItem.setGivenName(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
            contactItem.setAccountType(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));//게정타입, 어떤폰에서만듬?
            contactItem.setAccountName(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));//계정 이름. xxx@gmail.com
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
        	String number = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // TYPE is an integer column read as text, e.g. "2"; LABEL normally carries text only
            // when TYPE is the custom type 0.
            String type = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String label = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

            Phone phone = new Phone(number, type, label);
            contactItem.addPhone(phone);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
        	String address = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String type = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
            String label = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));

            Email email = new Email(address, type, label);
            contactItem.addEmail(email);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
        	String poBox = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
            String neighborhood = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
            String street = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
            String city = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            String region = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
            String postCode = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            String country = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));

            String type = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
            String label = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));

            Address address = new Address(poBox, neighborhood, street, city, region, postCode, country, type, label);
            contactItem.addAddress(address);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
        	String data = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
            String protocol = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
            String customProtocol = null;

            // Protocol -1 is the platform's custom-protocol value, and only then is
            // CUSTOM_PROTOCOL read; its text is stored as the IM's label, which stays null for
            // built-in protocols.
            if(protocol != null && protocol.equals("-1")) {
            	customProtocol = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
            }
            IM im = new IM(data, protocol);
            im.setLabel(customProtocol);
            contactItem.addImAddresses(im);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
            String company = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
        	String type = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
            String title = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
            String label = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL));
            Organization org = new Organization(company, type);
            org.setTitle(title);
            org.setLabel(label);
            contactItem.addOrganization(org);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)) {
        	// Only the group's row id is kept here; group titles and other fields come from
        	// getContactsGroupList.
        	String groupRowId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
            contactItem.addGroupId(groupRowId);
        }

        else if(mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
        	// The photo column is a blob, so getBlob is used instead of getString.
        	byte[] Photo = cur.getBlob(cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        	contactItem.setPhoto(Photo);
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) { //mimetypeNote
        	String note = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
        	// Null or empty notes are skipped, so blank Note rows add no entries; websites below
        	// follow the same rule.
        	if (note != null && note.length() > 0) {
        		contactItem.addNote(note);
        	}
        }
        else if(mimetype.equals(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)) { //mimetypeWebSite
        	String url = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
        	if (url != null && url.length() > 0) {
        		contactItem.addWebsite(url);
        	}
        }
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsList() {
    	return getContactsList(null);
    }

    /**
     * Lists raw contacts with only their id and version, sorted by display name. Keys are raw
     * contact ids, so a raw contact with several name rows appears once. Returns null, not an
     * empty map, when nothing matches.
     */
    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsList(String[] idArray) {
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsList() START!");
        // Restricting to the StructuredName mimetype gives roughly one Data row per raw contact
        // instead of one per field; a raw contact without a name row is left out.
        String mimetypeWhere = ContactsContract.Data.MIMETYPE +" = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
        String[] selectionArgs = null;

        // For ids {"5","9"} the clause becomes mimetype = '...' AND (raw_contact_id = ? OR
        // raw_contact_id = ?), with the ids bound as the arguments.
        if(idArray != null && idArray.length > 0) {
        	mimetypeWhere += " AND (";

        	for(int i = 0; i < idArray.length; i++) {
        		if(i == 0) {
        			mimetypeWhere += ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        		}
        		else {
        			mimetypeWhere += " OR " + ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        		}
        	}
        	mimetypeWhere += ")";
        	selectionArgs = idArray;
        }

        LinkedHashMap<String, BaseStoreObject> listItems = new LinkedHashMap<String, BaseStoreObject>();
        // Only the id and the version are fetched; the version is the value checkValidContact
        // later matches against.
        String[] cols = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.RawContacts.VERSION};
        // LinkedHashMap keeps insertion order, so iterating the result follows this display-name
        // order.
        String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        Cursor cur = this.cr.query(ContactsContract.Data.CONTENT_URI, cols, mimetypeWhere, selectionArgs, orderBy);

        if(cur.moveToFirst() == false) {
            cur.close();
            Log.d(LOG_TAG, LOG_PREFIX + "getContactsList() END!");
            return null;
        }

        do {
            Contact contact = new Contact();
        	String raw_contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            contact.setId(raw_contact_id);
            contact.setVersion(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.VERSION)));
            listItems.put(raw_contact_id, contact);

        } while(cur.moveToNext());
        cur.close();
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsList() count : " + listItems.size());
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsList() END!");

        return listItems;
    }

    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsItem(String[] idArray) {
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsItem() START!");
        LinkedHashMap<String, BaseStoreObject> items = new LinkedHashMap<String, BaseStoreObject>();

        int i;
        // Requested ids are put in first with null values, so the map keeps the caller's order and
        // ids that have no rows remain as null entries.
        if(idArray != null && idArray.length != 0) {
        	for(i=0; i<idArray.length; i++) {
        		items.put(idArray[i], null);
        	}
        }

        String whereClause = null;
        // The provider is asked to sort explicitly by raw contact id so that each contact's data
        // rows come back adjacent, which the grouping loop below depends on.
        String sortOrder = ContactsContract.Data.RAW_CONTACT_ID;

        // For ids {"3","7"} this yields raw_contact_id = ? OR raw_contact_id = ?, and idArray
        // itself is bound as the arguments; with no ids, both stay null and every Data row is
        // selected.
        if(idArray != null && idArray.length != 0) {
        	for(i=0; i<idArray.length; i++) {
        		if(i==0) {
        			whereClause = ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        		}
        		else {
        			whereClause += " OR " + ContactsContract.Data.RAW_CONTACT_ID + " = ?";
        		}
        	}
        }

        // A null projection returns all Data columns, which setContactItem needs because each
        // mimetype reads different columns.
        Cursor cur = this.cr.query(ContactsContract.Data.CONTENT_URI, null, whereClause, idArray, sortOrder);
        if(cur.moveToFirst() == false) {
            cur.close();
            Log.d(LOG_TAG, LOG_PREFIX + "getContactsItem() END!");
            return null;
        }

        // Each pass starts on the first row of a new raw contact id. E.g. rows with ids 3,3,7:
        // contact 3 takes two rows and the cursor lands on 7; contact 7 takes one, moveToNext
        // fails, and the isAfterLast check ends the loop.
        while(!cur.isAfterLast()) {
        	String rawKey = cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

        	// idArray.length == 0 이면 전체 조회
        	if(idArray.length != 0 && !items.containsKey(rawKey)) {
        		// Rows for ids not in the request are stepped over one at a time, so the map only
        		// ever holds requested ids.
        		cur.moveToNext();
        		continue;
        	}

        	Contact contactItem = new Contact();
        	contactItem.setId(rawKey);
        	// The version comes from the group's first row; it is a raw contact column, so every
        	// row of that raw contact carries the same value.
        	contactItem.setVersion(cur.getString(cur.getColumnIndex(ContactsContract.RawContacts.VERSION)));

        	// 같은 raw_contact_id 를 가진 연속된 행을 하나의 연락처로 모은다.
        	while(rawKey.equals(cur.getString(cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID)))) {
        		setContactItem(contactItem, cur);
        		// Once moveToNext fails the cursor sits past the end, where reading RAW_CONTACT_ID
        		// again in the loop condition would throw, so the loop breaks first.
        		if(!cur.moveToNext()) {
        			break;
        		}
        	}

        	// Replaces the null placeholder for a requested id, or adds the id when every contact
        	// is being read.
        	items.put(rawKey, contactItem);

        	if(cur.isAfterLast()) {
        		break;
        	}
        }

        cur.close();
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsItem() count : " + items.size());
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsItem() END!");
        return items;
    }


    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsGroupList() {
    	// An empty array means no id filter, so all non-deleted groups are returned.
    	return getContactsGroupList(new String[]{});
    }


    @Override
	public LinkedHashMap<String, BaseStoreObject> getContactsGroupList(String[] idArray) {
    	Log.d(LOG_TAG, LOG_PREFIX + "getContactsGroupList() START!");

        LinkedHashMap<String, BaseStoreObject> groupList = new LinkedHashMap<String, BaseStoreObject>();

        // A title containing this prefix loses its first systemPrefix.length() characters, so
        // "System Group: My Contacts" becomes "My Contacts".
        String systemPrefix = "System Group: ";
        // The trailing space lets the id filter follow directly: for ids {"4","6"} the clause
        // reads deleted = 0 AND ( _id = ? OR _id = ?).
        String whereClause = ContactsContract.Groups.DELETED + " = 0 ";

        int i;
        if(idArray != null && idArray.length != 0) {
        	for(i=0; i<idArray.length; i++) {
        		if(i==0) {
        			whereClause += "AND ( " + ContactsContract.Groups._ID + " = ?";
        			continue;
        		}

        		whereClause += " OR " + ContactsContract.Groups._ID + " = ?";
        	}
        	whereClause += ")";
        }

        Cursor cur = this.cr.query(ContactsContract.Groups.CONTENT_URI, null, whereClause, idArray, ContactsContract.Groups.TITLE + " ASC");

        if(cur.moveToFirst()) {
        	do {
        		String id = cur.getString(cur.getColumnIndex(ContactsContract.Groups._ID));
        		String title = cur.getString(cur.getColumnIndex(ContactsContract.Groups.TITLE));

        		if(title != null && title.indexOf(systemPrefix) >= 0) {
        			title = title.substring(systemPrefix.length());
        		}

        		String version = cur.getString(cur.getColumnIndex(ContactsContract.Groups.VERSION));
        		String systemId = cur.getString(cur.getColumnIndex(ContactsContract.Groups.SYSTEM_ID));
        		String accountName = cur.getString(cur.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
        		String accountType = cur.getString(cur.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));

        		GroupList gl = new GroupList(id, version);
        		gl.setTitle(title);
        		gl.setSystemId(systemId);
        		gl.setAccountName(accountName);
        		gl.setAccountType(accountType);

        		groupList.put(id, gl);
        	} while(cur.moveToNext());
        }
        cur.close();

        Set<String> Keys = groupList.keySet();
        boolean checkFlag;

        // Runs after the cursor is closed and scans the keys for each requested id; e.g.
        // requesting "4" and "99" when only group 4 exists yields {4=GroupList, 99=null}.
        for(i=0; i<idArray.length; i++) {
        	checkFlag = false;
        	for(String Key : Keys) {
        		if(idArray[i].equals(Key)) {
        			checkFlag = true;
        			break;
        		}
        	}

        	if(!checkFlag) {
        		groupList.put(idArray[i], null);
        	}
        }
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsGroupList() count : " + groupList.size());
        Log.d(LOG_TAG, LOG_PREFIX + "getContactsGroupList() END!");
        return groupList;
    }

    @Override
	public LinkedHashMap<String, String> insertGroup(LinkedHashMap<String, String> vcardMapArray) {
    	Log.d(LOG_TAG, LOG_PREFIX + "insertGroup() START!");
    	LinkedHashMap<String, String> callResult = new LinkedHashMap<String, String>();

    	Set<String> vcardKeys = vcardMapArray.keySet();

		for(String vcardKey : vcardKeys) {
			// A fresh parser and builder per entry keep the nodes of one vCard from mixing into
			// the next.
			VCardParser parser = new VCardParser();
		    VDataBuilder builder = new VDataBuilder();

		    // 버퍼 스트링을 파싱한다. 에러 발생시 false 리턴함.
		    boolean parsed = false;

		    try {
				// Both parse exceptions are only printed; parsed then stays false and the entry is
				// reported as a failure.
				parsed = parser.parse(vcardMapArray.get(vcardKey), "UTF-8", builder);
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    if(!parsed) {
		    	Log.d("XXXXX", "Could not parse vCard data !!!!");

		    	callResult.put(vcardKey, "-1");
		    	continue;
		    }

		    // 그룹은 하나만 있다.
		    List<VNode> pimContacts = builder.vNodeList;
		    // Zero nodes or more than one node count as a failure, so the loop below runs exactly
		    // once per accepted entry.
		    if(pimContacts.size() > 1 || pimContacts.size() <= 0) {
		    	callResult.put(vcardKey, "-1");
		    	continue;
		    }

	        GroupList grouplist = null;
		    for(VNode vnode : pimContacts){
		    	GroupStruct groupStruct = new GroupStruct();
		        grouplist = groupStruct.constructGroupFromVNode(vnode);
		    }

		    callResult.put(vcardKey, String.valueOf(insertGroup(grouplist)));
		}

		Log.d(LOG_TAG, LOG_PREFIX + "insertGroup() count : " + callResult.size());
        Log.d(LOG_TAG, LOG_PREFIX + "insertGroup() END!");
	    return callResult;
	}

	/**
	 * Writes the parsed title and account name and type and marks the group visible; the new id is
	 * parsed from the last path segment of the returned URI, e.g. .../groups/15 gives 15.
	 */
	private long insertGroup(GroupList grouplist) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, grouplist.getTitle()); //이름
		values.put(ContactsContract.Groups.ACCOUNT_NAME, grouplist.getAccountName()); //계정 이름
		values.put(ContactsContract.Groups.ACCOUNT_TYPE, grouplist.getAccountType()); //계정 타입
		values.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
		Uri uriContactGroup =  cr.insert(ContactsContract.Groups.CONTENT_URI, values);
		long groupId = ContentUris.parseId(uriContactGroup);
		return groupId;
	}

	@Override
	public LinkedHashMap<String, String> deleteGroup(ArrayList<String> IdArray) {
		Log.d(LOG_TAG, LOG_PREFIX + "deleteGroup() START!");
		LinkedHashMap<String, String> callResult = new LinkedHashMap<String, String>();

		String whereClause = ContactsContract.Groups._ID+" =? ";

		for(String deleteId : IdArray) {
			callResult.put(deleteId, String.valueOf(cr.delete(ContactsContract.Groups.CONTENT_URI, whereClause, new String[]{deleteId})));
		}
		Log.d(LOG_TAG, LOG_PREFIX + "deleteGroup() count : " + callResult.size());
        Log.d(LOG_TAG, LOG_PREFIX + "deleteGroup() END!");
		return callResult;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> updateGroup(LinkedHashMap<String, String> vcardMapArray) {
		Log.d(LOG_TAG, LOG_PREFIX + "updateGroup() START!");
		LinkedHashMap<String, BaseStoreObject> callResult = new LinkedHashMap<String, BaseStoreObject>();

		Set<String> vcardKeys = vcardMapArray.keySet();

		for(String vcardKey : vcardKeys) {
			VCardParser parser = new VCardParser();
		    VDataBuilder builder = new VDataBuilder();

		    // 버퍼 스트링을 파싱한다. 에러 발생시 false 리턴함.
		    boolean parsed = false;

		    try {
				parsed = parser.parse(vcardMapArray.get(vcardKey), "UTF-8", builder);
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		    if(!parsed) {
		    	Log.d("XXXXX", "Could not parse vCard data !!!!");

		    	callResult.put(vcardKey, null);
		    	continue;
		    }

		    // 그룹은 하나만 있다.
		    List<VNode> pimContacts = builder.vNodeList;
		    if(pimContacts.size() > 1 || pimContacts.size() <= 0) {
		    	callResult.put(vcardKey, null);
		    	continue;
		    }

		    GroupList grouplist = null;
		    for(VNode vnode : pimContacts){
		    	GroupStruct groupStruct = new GroupStruct();
		        grouplist = groupStruct.constructGroupFromVNode(vnode);
		    }

		    if(updateGroup(vcardKey, grouplist) == 1) {
		    	// Re-reading gives the result the group's current version and fields; if the group
		    	// is marked deleted by then, the lookup's null placeholder is stored.
		    	callResult.put(vcardKey, getContactsGroupList(new String[] {vcardKey}).get(vcardKey));
		    }
		    else {
		    	callResult.put(vcardKey, null);
		    }
		}
		Log.d(LOG_TAG, LOG_PREFIX + "updateGroup() count : " + callResult.size());
        Log.d(LOG_TAG, LOG_PREFIX + "updateGroup() END!");
		return callResult;
	}

	/**
	 * The provider's changed-row count is returned, widened to long; the caller treats only
	 * exactly 1 as success.
	 */
	private long updateGroup(String updateId, GroupList grouplist) {
		String wherePhone = ContactsContract.Groups._ID+" =? ";
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, grouplist.getTitle());

		long updateresultId = cr.update(ContactsContract.Groups.CONTENT_URI, values, wherePhone, new String[] {updateId});

		return updateresultId;
	}

	@Override
	public boolean checkValidContact(String id, String version) {
		String[] cols = {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA_VERSION};
		String mimetypeWhere = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.VERSION + " = ?";
        String[] idArray = new String[] {id, version};

        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, cols, mimetypeWhere, idArray, null);
        // Both branches close the cursor before returning, and only the row count matters, not the
        // column values.
        if(cur.getCount() > 0) {
        	cur.close();
        	return true;
        }
        else {
        	cur.close();
        	return false;
        }
	}

	@Override
    public LinkedHashMap<String, String> delete(ArrayList<String> IdArray) {
		Log.d(LOG_TAG, LOG_PREFIX + "delete() START!");
		LinkedHashMap<String, String> callResult = new LinkedHashMap<String, String>();

		BatchOperation batchOperation = new BatchOperation(context, cr);

		// Each id is deleted on its own, so that its own delete count is recorded.
		for(String delete : IdArray) {
			callResult.put(delete, String.valueOf(cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID+" = ?", new String[]{delete})));
		}

		Log.d(LOG_TAG, LOG_PREFIX + "delete() count : " + callResult.size());
        Log.d(LOG_TAG, LOG_PREFIX + "delete() END!");
        return callResult;
    }

    @Override
    public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> vcardMapArray) {
        Log.d(LOG_TAG, LOG_PREFIX + "insert() START!");
        if(vcardMapArray == null || vcardMapArray.isEmpty()) {
			return null;
		}

        BatchOperation batchOperation = new BatchOperation(context, cr);

        Set<String> vcardKeys = vcardMapArray.keySet();

        for(String vcardKey : vcardKeys) {
        	VCardParser parser = new VCardParser();
            VDataBuilder builder = new VDataBuilder();

            // 버퍼 스트링을 파싱한다. 에러 발생시 false 리턴함.
            boolean parsed = false;

            try {
				parsed = parser.parse(vcardMapArray.get(vcardKey), "UTF-8", builder);
			} catch (VCardException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

            if(!parsed) {
            	Log.d("XXXXX", "Could not parse vCard data !!!!");

            	// Failures are marked in the input map itself, and the matching step after the
            	// batch relies on these "-1" markers to skip keys that queued no operations.
            	vcardMapArray.put(vcardKey, "-1");
            	continue;
            }

            // 하나의 vCard string에 하나의 연락처만 있다.
            List<VNode> pimContacts = builder.vNodeList;
            if(pimContacts.size() > 1 || pimContacts.size() <= 0) {
            	vcardMapArray.put(vcardKey, "-1");
            	continue;
            }

            Contact contact = null;
            for(VNode vnode : pimContacts){
            	ContactStruct contactStruct = new ContactStruct();
                contact = contactStruct.constructContactFromVNode(vnode, 0);
            }

            // The matching below assumes the batch's result ids come back in the same order the
            // contacts were queued here.
            insertContactOperations(contact, batchOperation);
        }

        ArrayList<String> groupRawContactIndexList = batchOperation.execute(); //Insert 성공했을때 RowContactId가 들어감.

        Set<String> resultVcardKeys = vcardMapArray.keySet();
        Iterator<String> resultVcardItr = resultVcardKeys.iterator();
        // The map was checked to be non-empty at entry, so the first next() always has a key.
        String resultKey = resultVcardItr.next();
        boolean breakFlag = false;

        // With no ids back, every key is set to "-1", including the ones that parsed.
        if(groupRawContactIndexList == null || groupRawContactIndexList.size() == 0) {

        	while(resultKey != null) {
        		vcardMapArray.put(resultKey, "-1");
        		if(resultVcardItr.hasNext()) {
        			resultKey = resultVcardItr.next();
        		}
        		else {
        			resultKey = null;
        		}
        	}
        }
        else {
        	Iterator<String> idList = groupRawContactIndexList.iterator();

        	// Walks ids and keys together: keys already holding "-1" are skipped, and each
        	// remaining key takes the next id. Example: keys A, B, C with B unparsable and ids
        	// [101, 102] give A=101, B=-1, C=102.
        	while(idList.hasNext()) {
        		String id = idList.next();
        		while(vcardMapArray.get(resultKey).equals("-1")) {
        			if(resultVcardItr.hasNext()) {
        				resultKey = resultVcardItr.next();
        				continue;
        			}
        			// When only "-1" keys remain, any extra ids go unassigned and matching stops.
        			breakFlag = true;
        			break;
        		}

        		if(breakFlag) {
        			break;
        		}

        		vcardMapArray.put(resultKey, id);

        		if(resultVcardItr.hasNext()) {
        			resultKey = resultVcardItr.next();
        		}
        	}
        }

        Log.d(LOG_TAG, LOG_PREFIX + "insert() count : " + vcardMapArray.size());
        Log.d(LOG_TAG, LOG_PREFIX + "insert() END!");
        return vcardMapArray;
    }



	/**
	 * Queues, through ContactOperations, a new raw contact in the contact's account, followed by
	 * data rows for the name and every email, phone, address, IM, organization, note, group
	 * membership and website, plus the photo when present. Email and phone types go through
	 * Integer.parseInt, so they must be numeric text such as "2"; otherwise NumberFormatException
	 * propagates out of insert.
	 */
	public void insertContactOperations(Contact contact, BatchOperation batchOperation) {
        ContactOperations contactOp = ContactOperations.createNewContact(context, 0, contact.getAccountName(), contact.getAccountType(), batchOperation);
        contactOp.addName(contact.getDisplayName());

        ArrayList<Email> emails = contact.getEmail();
        Iterator<Email> emailItr = emails.iterator();
        Email email;

        while(emailItr.hasNext()) {
        	email = emailItr.next();
        	contactOp.addEmail(email.getAddress(), Integer.parseInt(email.getType()), email.getLabel());
        }

        ArrayList<Phone> phones = contact.getPhone();
        Iterator<Phone> phoneItr = phones.iterator();
        Phone phone;

        while(phoneItr.hasNext()) {
        	phone = phoneItr.next();
        	contactOp.addPhone(phone.getNumber(), Integer.parseInt(phone.getType()), phone.getLabel());
        }

        ArrayList<Address> addresses = contact.getAddresses();
        Iterator<Address> addressItr = addresses.iterator();
        Address address;

        while(addressItr.hasNext()) {
        	address = addressItr.next();
        	contactOp.addAddress(address);
        }

        ArrayList<IM> imList = contact.getImAddresses();
        Iterator<IM> imItr = imList.iterator();
        IM im;

        while(imItr.hasNext()) {
        	im = imItr.next();
        	contactOp.addIM(im);
        }

        ArrayList<Organization> orgList = contact.getOrganization();
        Iterator<Organization> orgItr = orgList.iterator();
        Organization org;

        while(orgItr.hasNext()) {
        	org = orgItr.next();
        	contactOp.addOrganization(org);
        }

        ArrayList<String> noteList = contact.getNotes();
        Iterator<String> noteItr = noteList.iterator();
        String note;

        while(noteItr.hasNext()) {
        	note = noteItr.next();
        	contactOp.addNote(note);
        }

        ArrayList<String> groupIdList = contact.getGroupId();
        Iterator<String> groupItr = groupIdList.iterator();
        String groupId;

        while(groupItr.hasNext()) {
        	groupId = groupItr.next();
        	contactOp.addGroupId(groupId);
        }

        ArrayList<String> websiteList = contact.getWebsite();
        Iterator<String> websiteItr = websiteList.iterator();
        String webSite;

        while(websiteItr.hasNext()) {
        	webSite = websiteItr.next();
        	contactOp.addWebsite(webSite);
        }

        if(contact.getPhoto() != null) {	//사진 insert. 어차피 하나.
        	contactOp.addPhoto(contact.getPhoto());
        }
    }

	@Override
	public LinkedHashMap<String, BaseStoreObject> update(LinkedHashMap<String, String> vcardMapArray) {
		Log.d(LOG_TAG, LOG_PREFIX + "update() START!");
		LinkedHashMap<String, BaseStoreObject> syncResult = new LinkedHashMap<String, BaseStoreObject>();

		Set<String> vcardKeys = vcardMapArray.keySet();
		Iterator<String> vcardItr = vcardKeys.iterator();
		BatchOperation batchOperation = new BatchOperation(context, cr);

		while(vcardItr.hasNext()) {
			String vcardKey = vcardItr.next();
			VCardParser parser = new VCardParser();
		    VDataBuilder builder = new VDataBuilder();

		    boolean parsed = false;
		    try {
		        parsed = parser.parse(vcardMapArray.get(vcardKey), "UTF-8", builder);
		    } catch (VCardException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
				e.printStackTrace();
			}

		    if(!parsed) {
		    	Log.d("XXXXX", "Could not parse vCard data !!!!");

		    	syncResult.put(vcardKey, null);
		    	continue;
		    }

		    // 하나의 vCard string에는 하나의 연락처만 있다.
		    List<VNode> pimContacts = builder.vNodeList;
		    if(pimContacts.size() > 1 || pimContacts.size() <= 0) {
		    	syncResult.put(vcardKey, null);
		    	continue;
		    }

		    Contact contact = null;
		    for(VNode vnode : pimContacts){
		    	ContactStruct contactStruct = new ContactStruct();
		        contact = contactStruct.constructContactFromVNode(vnode, 0);
		    }
		    // The map key is used as the raw contact id, so it must be numeric text, or
		    // Long.parseLong inside updateContactOperations throws.
		    updateContactOperations(null, vcardKey, contact, batchOperation);
		}

		// Runs only after every contact is queued; its returned list isn't used because the raw
		// contact ids are already the keys.
		batchOperation.execute();

		// Keys that failed to parse were stored as null and keep it; every other key ends up
		// holding the contact as read back after the batch.
		vcardItr = vcardKeys.iterator();
		while(vcardItr.hasNext()) {
			String vcardKey = vcardItr.next();
			if(!syncResult.containsKey(vcardKey)) {
				// getContactsItem returns null when the raw contact has no Data rows left, and
				// that case is stored as null too.
				LinkedHashMap<String, BaseStoreObject> readBack = getContactsItem(vcardKey);
				syncResult.put(vcardKey, readBack == null ? null : readBack.get(vcardKey));
			}
		}
		Log.d(LOG_TAG, LOG_PREFIX + "update() count : " + syncResult.size());
        Log.d(LOG_TAG, LOG_PREFIX + "update() END!");
        return syncResult;
	}

	/**
	 * Rewrites an existing raw contact in place. The StructuredName row keeps its Data id and has
	 * its display name updated, every other existing Data row is queued for deletion, and all
	 * fields of the new contact are queued as fresh rows. Nothing is applied until the caller
	 * executes the batch.
	 */
	public void updateContactOperations(String accountName, String rawContactId, Contact contact, BatchOperation batchOperation) {
		// Uses DataQuery's fixed projection, so columns are read by position (COLUMN_ID,
		// COLUMN_MIMETYPE, COLUMN_DATA1) rather than by name.
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, DataQuery.PROJECTION, DataQuery.SELECTION, new String[] {rawContactId}, null);
		ContactOperations contactOp = ContactOperations.updateExistingContact(context, Long.parseLong(rawContactId), batchOperation);
		try{
			if(c.moveToFirst()){
				do{
					long id = c.getLong(DataQuery.COLUMN_ID);
					String mimeType = c.getString(DataQuery.COLUMN_MIMETYPE);
					Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);

					if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
						// For a StructuredName row, DATA1 is the display name, passed as the old
						// value next to the new one.
						String displyName = c.getString(DataQuery.COLUMN_DATA1);
						contactOp.updateName(uri, displyName, contact.getDisplayName());
					}
					else {
						// The row id is read again as text because the delete helper takes a
						// string id.
						String dataId = c.getString(DataQuery.COLUMN_ID);
						contactOp.addDeleteOperation(ContactsContract.Data.CONTENT_URI, dataId);
					}
				}while(c.moveToNext());
			}

		}finally{
			// Closing in finally releases the cursor even when a ContactOperations call throws.
			c.close();
		}

		// No name row is added in this part; the name changes only through the updateName call
		// above.
		ArrayList<Email> emails = contact.getEmail();
        Iterator<Email> emailItr = emails.iterator();
        Email email;

        while(emailItr.hasNext()) {
        	email = emailItr.next();
        	contactOp.addEmail(email.getAddress(), Integer.parseInt(email.getType()), email.getLabel());
        }

        ArrayList<Phone> phones = contact.getPhone();
        Iterator<Phone> phoneItr = phones.iterator();
        Phone phone;

        while(phoneItr.hasNext()) {
        	phone = phoneItr.next();
        	contactOp.addPhone(phone.getNumber(), Integer.parseInt(phone.getType()), phone.getLabel());
        }

        ArrayList<Address> addresses = contact.getAddresses();
        Iterator<Address> addressItr = addresses.iterator();
        Address address;

        while(addressItr.hasNext()) {
        	address = addressItr.next();
        	contactOp.addAddress(address);
        }

        ArrayList<IM> imList = contact.getImAddresses();
        Iterator<IM> imItr = imList.iterator();
        IM im;

        while(imItr.hasNext()) {
        	im = imItr.next();
        	contactOp.addIM(im);
        }

        ArrayList<Organization> orgList = contact.getOrganization();
        Iterator<Organization> orgItr = orgList.iterator();
        Organization org;

        while(orgItr.hasNext()) {
        	org = orgItr.next();
        	contactOp.addOrganization(org);
        }

        ArrayList<String> noteList = contact.getNotes();
        Iterator<String> noteItr = noteList.iterator();
        String note;

        while(noteItr.hasNext()) {
        	note = noteItr.next();
        	contactOp.addNote(note);
        }

        ArrayList<String> groupIdList = contact.getGroupId();
        Iterator<String> groupItr = groupIdList.iterator();
        String groupId;

        while(groupItr.hasNext()) {
        	groupId = groupItr.next();
        	contactOp.addGroupId(groupId);
        }

        if(contact.getPhoto() != null) {	//사진 insert. 어차피 하나.
        	contactOp.addPhoto(contact.getPhoto());
        }

        ArrayList<String> webSiteList = contact.getWebsite();
        Iterator<String> websiteItr = webSiteList.iterator();
        while(websiteItr.hasNext()) {
        	String webSite = websiteItr.next();
        	contactOp.addWebsite(webSite);
        }
	}

    @Override
    public LinkedHashMap<String, BaseStoreObject> deleteInsert4Update(LinkedHashMap<String, String> vcardMapArray) {
        LinkedHashMap<String, BaseStoreObject> syncResult = new LinkedHashMap<String, BaseStoreObject>();
        LinkedHashMap<String, String> updateResult = new LinkedHashMap<String, String>();
        LinkedHashMap<String, String> existDelete = new LinkedHashMap<String, String>();

        // Keys are copied first because the map loses entries below, and the result must still
        // list every original key in order.
        ArrayList<String> vcardList = new ArrayList<String>();
        ArrayList<String> failList = new ArrayList<String>();

        Set<String> vcardKeys = vcardMapArray.keySet();

        for(String vcardKey : vcardKeys) {
        	vcardList.add(vcardKey);
        }

        LinkedHashMap<String, String> deleteMap = delete(vcardList);

        Set<String> deleteKeys = deleteMap.keySet();

        for(String deleteId : deleteKeys) {
        	// Comparing with "1".equals also treats a null count as a failed delete.
        	if(!"1".equals(deleteMap.get(deleteId))) { //삭제 완료안된것.
        		failList.add(deleteId);
        		vcardMapArray.remove(deleteId);
        	}
        }

        // insert fills and returns the same map object, so insertMap is vcardMapArray with its
        // values replaced by new ids or "-1".
        LinkedHashMap<String, String> insertMap = insert(vcardMapArray);

        for(String vcardKey : vcardList) {
        	Contact makeContact = new Contact();

        	if(insertMap.containsKey(vcardKey)) {
        		makeContact.setId(insertMap.get(vcardKey));
        		syncResult.put(vcardKey, makeContact); //새로 인서트 된 아이디
        	}
        	else {
        		makeContact.setId("-1");
        		syncResult.put(vcardKey, makeContact); //insert 실패
        	}
        }
        return syncResult;
    }

    /**
     * Fixed projection for updateContactOperations. The COLUMN_* constants are positions in
     * PROJECTION, so reordering the array means renumbering them. Kind-specific names reuse
     * positions: COLUMN_EMAIL_ADDRESS and COLUMN_PHONE_NUMBER are both 4, i.e. DATA1.
     */
    private interface DataQuery {
        static final int COLUMN_ID                 = 0;
        static final int COLUMN_MIMETYPE           = 1;
        static final int COLUMN_RAWID              = 2;
        static final int COLUMN_VERSION            = 3;
        static final int COLUMN_DATA1              = 4;
        static final int COLUMN_DATA2              = 5;
        static final int COLUMN_DATA3              = 6;
        static final int COLUMN_DATA4              = 7;
        static final int COLUMN_DATA5              = 8;
        static final int COLUMN_DATA6              = 9;
        static final int COLUMN_DATA7              = 10;
        static final int COLUMN_DATA8              = 11;

        /**
         * StructuredName keeps the given name in DATA2 and the family name in DATA3, hence
         * positions 5 and 6.
         */
        static final int COLUMN_FAMILY_NAME        = 6;
        static final int COLUMN_GIVEN_NAME         = 5;

        /**
         * Email and Phone share one layout: value in DATA1, type in DATA2 and label in DATA3, i.e.
         * positions 4, 5 and 6.
         */
        static final int COLUMN_EMAIL_ADDRESS      = 4;
        static final int COLUMN_EMAIL_TYPE         = 5;
        static final int COLUMN_EMAIL_LABEL        = 6;

        static final int COLUMN_ADDRESS_NAME       = 6;
        static final int COLUMN_PHONE_NUMBER       = 4;
        static final int COLUMN_PHONE_TYPE         = 5;
        static final int COLUMN_PHONE_LABEL        = 6;


        static final String[] PROJECTION = {
            ContactsContract.Data._ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.DATA_VERSION,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.DATA5,
            ContactsContract.Data.DATA6,
            ContactsContract.Data.DATA7,
            ContactsContract.Data.DATA8,
            ContactsContract.Data.CONTACT_ID
        };

        /**
         * A single placeholder, bound to the raw contact id whose Data rows are being rewritten.
         */
        static final String SELECTION =ContactsContract.Data.RAW_CONTACT_ID + "=?";
    }
}
