/*
 * Bridges the sync layer and the legacy Android Contacts provider: it reads people, their phones,
 * contact methods, organizations, photos and group memberships into Contact and GroupList objects,
 * and writes vCard data back as provider rows. Read methods query the People or Groups table
 * first, then fill each object through per-table helper queries, and return LinkedHashMaps keyed
 * by row id. Write methods take maps from a key to vCard text. Each entry is parsed with
 * VCardParser into exactly one VNode, converted to a Contact or GroupList, and written; the key
 * then maps to a new id, a row count, a re-read object, "-1" or null. Every provider call goes
 * through the cr field, so setContext or setCr must run before any other method.
 */
package com.skt.sync.pims4j;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.GroupMembership;
import android.provider.Contacts.Groups;
import android.provider.Contacts.Organizations;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.Contacts.Photos;
import android.util.Log;

import com.skt.sync.provider.calendar.syncConstValue.SyncConstValue;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Contact store built on android.provider.Contacts (People, Phones, ContactMethods, Organizations,
 * Groups, Photos) rather than the newer contract tables. Contact details are spread over child
 * tables keyed by person id, so reads and writes touch several URIs per contact.
 */
public class ContactAPISdk3 extends ContactAPI {

	private Context context;
	/**
	 * Resolver used for every query, insert, update and delete in this class; it stays null until
	 * setContext or setCr is called.
	 */
	private ContentResolver cr;
	/**
	 * Only exposed through getCur and setCur; the methods below use their own local cursors,
	 * several also named cur, which shadow this field.
	 */
	private Cursor cur;
	
	@Override
	public Intent getContactIntent()
	{
		// ACTION_PICK on People.CONTENT_URI asks a picker activity to return one person row from
		// the legacy provider.
		Intent intent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
		return intent;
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
	public void setContext(Context context)
	{
		this.context = context;
		// Deriving the resolver here means callers need only this one call before using the query
		// and write methods.
		this.cr = context.getContentResolver();
	}

	// 연락처 전화번호 받아오기
	public ArrayList<Phone> getPhoneNumbers(String id) 
	{
		// Returns null instead of an empty list when the person has no phone rows, so callers must
		// null-check the result. TYPE is read with getString, so the Phone gets the integer type
		// as text.
		ArrayList<Phone> list = new ArrayList<Phone>();

		String[] projection = new String[] {
		        Phones.NUMBER,
		        Phones.TYPE,
		        Phones.LABEL };

		// Get all phones
		Cursor pCur = cr.query(
		        Contacts.Phones.CONTENT_URI,
		        projection,
		        Contacts.Phones.PERSON_ID +" = ?",
		        new String[] {id}, 
		        null);

		// moveToFirst is false only when the query returned zero rows; the cursor is closed in
		// both branches.
		if (pCur.moveToFirst()) 
		{
			do
			{
				list.add(new Phone(pCur.getString(pCur.getColumnIndex(Phones.NUMBER)),
									pCur.getString(pCur.getColumnIndex(Phones.TYPE)),
									pCur.getString(pCur.getColumnIndex(Phones.LABEL))));
			}
			while (pCur.moveToNext()) ;

			pCur.close();
		}
		else
		{
			list = null;
			pCur.close();
		}
		return list;
	}

    // 연락처 회사 받아오기
    public ArrayList<Organization> getOrganization(String id) 
    {
    	// Follows the same contract as getPhoneNumbers: one Organization per row, or null when the
    	// person has none. Company and type go to the constructor, while label and title are set
    	// afterwards.
    	ArrayList<Organization> list = new ArrayList<Organization>();
    	
    	String[] projection = new String[] {
    			Contacts.Organizations.COMPANY,
    			Contacts.Organizations.TYPE,
    			Contacts.Organizations.LABEL,
    			Contacts.Organizations.TITLE };
    	
        // Get all organizations
        Cursor oCur = cr.query(
        		Contacts.Organizations.CONTENT_URI, 
        		projection, 
        		Contacts.Organizations.PERSON_ID+" = ?", 
        		new String[] {id}, 
        		null);
        
        if (oCur.moveToFirst()) {
        	do
        	{
	        	Organization organization = new Organization(oCur.getString(oCur.getColumnIndex(Contacts.Organizations.COMPANY)),
	        									oCur.getString(oCur.getColumnIndex(Contacts.Organizations.TYPE)));
	        	organization.setLabel(oCur.getString(oCur.getColumnIndex(Contacts.Organizations.LABEL)));
	        	organization.setTitle(oCur.getString(oCur.getColumnIndex(Contacts.Organizations.TITLE)));
	        	list.add(organization);
        	}
        	while (oCur.moveToNext());
        	
        	oCur.close();
        }
        else 
        {
        	list = null;
        	oCur.close();
        }
        
		return list;
    }
    
	// 이메일, 주소, IM 동일한 쿼리로 받아오기
	public void setContactCommonItem(Contact contact)
	{
		// Emails, postal addresses and IM handles all live in ContactMethods and differ only by
		// KIND, so a single query for this person (null projection, all columns) serves all three.
		String selection = ContactMethods.PERSON_ID + " = ?";
		Cursor cursor = cr.query(Contacts.ContactMethods.CONTENT_URI , null, selection, new String[]{contact.getId()} , null);
    	
    	if (cursor.moveToFirst()) 
    	{
    		do
    		{
    			// KIND is read as text and compared with String.valueOf of the integer constants;
    			// rows of any other kind fall through every branch and are skipped.
    			String kind = cursor.getString(cursor.getColumnIndex(ContactMethods.KIND));
    			if(kind.equals(String.valueOf(Contacts.KIND_EMAIL)))
    			{
    				Email email = new Email(cursor.getString(cursor.getColumnIndex(ContactMethods.DATA)),
		        								cursor.getString(cursor.getColumnIndex(ContactMethods.TYPE)),
		        								cursor.getString(cursor.getColumnIndex(ContactMethods.LABEL)));
    				contact.addEmail(email);
    			}
    			else if(kind.equals(String.valueOf(Contacts.KIND_POSTAL)))
    			{
    				// The whole DATA string becomes the Address value; addContact writes
    				// Address.toString() into this same column.
    				Address address = new Address(cursor.getString(cursor.getColumnIndex(ContactMethods.DATA)),
    												cursor.getString(cursor.getColumnIndex(ContactMethods.TYPE)));
    				address.setLabel(cursor.getString(cursor.getColumnIndex(ContactMethods.LABEL)));
    				contact.addAddress(address);
    			}
    			else if(kind.equals(String.valueOf(Contacts.KIND_IM)))
    			{
    				String data = cursor.getString(cursor.getColumnIndex(ContactMethods.DATA));
    				// The IM protocol is kept in AUX_DATA, not TYPE. addContact stores it as
    				// "pre:" plus the type, so the four-character prefix is removed here; for
    				// example "pre:2" becomes "2".
    				String type = cursor.getString(cursor.getColumnIndex(ContactMethods.AUX_DATA));
    				if(type != null && type.contains("pre:"))
    				{
    					type = type.substring("pre:".length());
    				}
    				IM im = new IM(data, type);
    				contact.addImAddresses(im);
    			}
    			
    		}
    		while (cursor.moveToNext());
    	}
    	// Closed after the loop whether or not any rows were found.
    	cursor.close();
	}
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsList()
	{
		// A null condition array leaves selection and arguments null, so every person is listed.
		return getContactsList(null);
	}

    // 연락처 전체 받아오기
    @Override
    public LinkedHashMap<String, BaseStoreObject> getContactsList(String[] etcConditions)
    {
    	// etcConditions holds person ids used as selection arguments. One "_id = ?" placeholder is
    	// added per id, joined by OR; for three ids the selection is "_id = ? OR _id = ? OR _id =
    	// ?".
    	String[] projection = null;
    	String derivedOrder = null;
    	String derivedSelection = null;
    	
    	if(etcConditions != null && etcConditions.length > 0)
    	{
    		for(int index = 0; index < etcConditions.length; index++)
    		{
    			if(index == 0)
    			{
    				derivedSelection = People._ID + " = ?";
    			}
    			else
    			{
    				derivedSelection += " OR " + People._ID + " = ?";
    			}
    		}
    	}
    	
    	projection = new String[] { People._ID,
    								People.DISPLAY_NAME};
    	
    	// Sorting by display name makes the LinkedHashMap, which keeps insertion order, iterate in
    	// name order.
    	derivedOrder = People.DISPLAY_NAME + " ASC";
    	
    	LinkedHashMap<String, BaseStoreObject> contacts = new LinkedHashMap<String, BaseStoreObject>();
    	Cursor cur = cr.query(People.CONTENT_URI, projection, derivedSelection, etcConditions, derivedOrder);

    	if (cur.moveToFirst()) {
    		do
    		{
    			// Only the id and a fixed version "0" are set here; names, phones and other
    			// details come from getContactsItem.
    			Contact contact = new Contact();
    			// 리스트 중 ID 받아오기
    			String id = cur.getString(cur.getColumnIndex(People._ID));
    			contact.setId(id);
    			contact.setVersion("0");
    			contacts.put(id, contact);
    		}
    		while (cur.moveToNext()) ;
    		
    		cur.close();    		
    	}
    	else
    	{
    		// Returns null, not an empty map, when no person matches.
    		contacts = null;
    		cur.close();
    	}

        return contacts;
    }

	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsItem()
	{
		// An empty id array means every contact, because the row filter below also accepts rows
		// when itemIds.length is 0.
		return getContactsItem(new String[]{});
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsItem(String itemId) {
		return getContactsItem(new String[]{itemId});
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsItem(String[] itemIds) 
	{
		// Each requested id is pre-seeded with null, so ids the provider lacks stay in the result
		// as null values. Found contacts overwrite their placeholder, and a LinkedHashMap keeps a
		// key's original position on overwrite, so requested ids keep request order.
		LinkedHashMap<String, BaseStoreObject> result = new LinkedHashMap<String, BaseStoreObject>();
		if(itemIds != null && itemIds.length != 0)
		{
			for(int index = 0; index < itemIds.length; index ++)
			{
				result.put(itemIds[index], null);
			}
		}
        
        String[] projection = new String[] { People._ID,
        									People.DISPLAY_NAME,
        									People.PRIMARY_PHONE_ID,
        									People.NOTES};

        String sortOrder = People.DISPLAY_NAME + " ASC";
        
        // Requested ids are copied into a list so each cursor row can be tested with contains.
        ArrayList<String> selectedItemId = new ArrayList<String>(Arrays.asList(itemIds));
        
        // The whole People table is read in display-name order and filtered in Java. All columns
        // are requested, so columns such as the sync account and primary organization id can be
        // read below.
        Cursor cur = cr.query(People.CONTENT_URI, null, null, null, sortOrder);

        if (cur.moveToFirst()) 
        {
        	do
        	{
        		String currentId = cur.getString(cur.getColumnIndex(People._ID));
        		
        		// A row is kept if its id was requested or if no ids were given at all.
        		if(selectedItemId.contains(currentId) || itemIds.length == 0)
        		{
        			Contact contact = new Contact();
        			
        			contact.setId(currentId);
            		
            		// 연락처 이름 받아오기
            		contact.setDisplayName(cur.getString(cur.getColumnIndex(People.DISPLAY_NAME)));
            		
            		// The account name is set only when the sync-account column holds a value.
            		String accountName = cur.getString(cur.getColumnIndex(SyncConstValue._SYNC_ACCOUNT));
            		if(accountName != null)
            			contact.setAccountName(accountName);
            		
            		// 연락처 전화번호 받아오기
            		String primaryId = cur.getString(cur.getColumnIndex(People.PRIMARY_PHONE_ID));
            		// A positive primary phone id is taken as a sign that phone rows exist, and
            		// only then is the separate Phones query run; the organization lookup below
            		// uses the same test.
            		if(primaryId != null && Integer.parseInt(primaryId) > 0)
            		{
            			contact.setPhone(getPhoneNumbers(currentId));
            		}
            		
            		// 연락처 회사 받아오기
            		String organizationId = cur.getString(cur.getColumnIndex(People.PRIMARY_ORGANIZATION_ID));
            		if(organizationId != null && Integer.parseInt(organizationId) > 0)
            		{
            			contact.setOrganization(getOrganization(currentId));
            		}

            		// 연락처 사진 받아오기
                		Cursor photoCursor = cr.query(Photos.CONTENT_URI, null, Photos.PERSON_ID+"="+currentId, 
        					null, null);

                		// Only the first photo row for the person is used.
                		if (photoCursor.moveToFirst()) {
                			contact.setPhoto(photoCursor.getBlob(photoCursor.getColumnIndex(Photos.DATA)));
                		}
                    	photoCursor.close();
            		
                	// 노트 받아오기
                	String note = cur.getString(cur.getColumnIndex(People.NOTES));
                	if(note != null)
                	{
                		contact.addNote(note);
                	}        		
                	
                	// Adds the person's emails, addresses and IM handles from the ContactMethods
                	// table.
                	setContactCommonItem(contact);

        			// set GroupId
        	    	Cursor cursorGroup = Contacts.People.queryGroups(cr, Long.parseLong(currentId));
        	    	
        	    	// The do-while is the unbraced body of this if, so it runs only when the
        	    	// person has at least one membership row; each row adds one group id.
        	    	if (cursorGroup.moveToFirst()) 
        	    		do
        	    		{
        	    			String groupId = cursorGroup.getString(cursorGroup.getColumnIndex(GroupMembership.GROUP_ID));
        	    			contact.addGroupId(groupId);
        	    		}
        	    		while (cursorGroup.moveToNext()) ;
        	    	
        	    	cursorGroup.close();

                	// Replaces the null placeholder, or adds the entry when all contacts were
                	// requested.
                	result.put(currentId, contact);
        		}
        	}
        	while (cur.moveToNext()) ;

        	cur.close();
        }
        else 
        {
        	// When the People table has no rows at all, null is returned even if ids were
        	// requested, dropping the placeholders.
        	result = null;
        	cur.close();
        }
		return result;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsGroupList() 
	{
		// An empty array selects every group, as in getContactsItem.
		return getContactsGroupList(new String[]{});
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> getContactsGroupList(String[] itemIds) 
	{
		// Same pattern as getContactsItem: requested group ids are pre-seeded with null and
		// overwritten by the GroupList found for them.
		LinkedHashMap<String, BaseStoreObject> result = new LinkedHashMap<String, BaseStoreObject>();
		
		ArrayList<String> selectedGroupId = new ArrayList<String>(Arrays.asList(itemIds));
		
		if(itemIds != null && itemIds.length != 0)
		{
			for(int index = 0; index < itemIds.length; index ++)
			{
				result.put(itemIds[index], null);
			}
		}
		
		String[] projection = new String[] {Groups._ID,
				Groups.NAME,
				Groups.SHOULD_SYNC,
				Groups.SYSTEM_ID};

		// Group names that contain this prefix have their first 14 characters (the prefix length)
		// removed; for example "System Group: My Contacts" becomes "My Contacts".
		String systemGroupPrefix = "System Group: ";

		String sortOrder = Groups.NAME + " ASC";
    		
        Cursor cursorGroup = cr.query(Groups.CONTENT_URI, projection, null, null, sortOrder);
    	
    	if (cursorGroup.moveToFirst()) {
    		do
    		{
    			String groupId = cursorGroup.getString(cursorGroup.getColumnIndex(Groups._ID));

    			if(selectedGroupId.contains(groupId) || itemIds.length == 0)
    			{
    				String title = cursorGroup.getString(cursorGroup.getColumnIndex(Groups.NAME));
    				if(title.indexOf(systemGroupPrefix) >= 0){
    					title = title.substring(systemGroupPrefix.length());
    				}
    				// Groups carry no version in this provider, so each GroupList gets "0".
    				String tempVersion = "0";
    				String systemId = cursorGroup.getString(cursorGroup.getColumnIndex(Groups.SYSTEM_ID));

	        		GroupList gl = new GroupList(groupId, tempVersion);
	        		gl.setTitle(title);
	        		gl.setSystemId(systemId);
	        		result.put(groupId, gl);
    			}
    		}
    		while (cursorGroup.moveToNext()) ;    		    		    		
    	}

    	// Unlike getContactsItem, an empty Groups table still returns the (possibly pre-seeded)
    	// map, never null.
    	cursorGroup.close();
		return result;
	}

	@Override
	public boolean checkValidContact(String contactId, String contactVersion)
	{
		// Checks existence by querying the single person item URI for its id; true when the
		// provider returns at least one row.
		String[] projection = new String[] {People._ID};
		Uri checkContactUri = Uri.withAppendedPath(People.CONTENT_URI, contactId);
		Cursor cursor = cr.query(checkContactUri, projection, null, null, null);
		if(cursor.getCount() > 0)
		{
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	@Override
	public LinkedHashMap<String, String> delete(ArrayList<String> contactId) 
	{
		// Each id maps to a result string. An empty id gets "-1" without a provider call; any
		// other id gets the number of rows that cr.delete reports removed.
		LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();
		for (String id : contactId) 
		{
			if(id.length() < 1) { 
				deleteResultMap.put(id, "-1");
				continue;
			}

			Uri uri = Uri.withAppendedPath(People.CONTENT_URI, id);
        	int deleteResultCode = cr.delete(uri, null, null);

        	deleteResultMap.put(id, String.valueOf(deleteResultCode));
		}

		return deleteResultMap;
	}
	
	@Override
	public LinkedHashMap<String, String> insert(LinkedHashMap<String, String> map) 
	{
		LinkedHashMap<String, String> result;
		// A null or empty map yields null. Otherwise the caller's own map is returned, with each
		// vCard value replaced in place by the new person id or "-1"; put on an existing key is
		// not a structural change, so iterating the key set stays valid.
		if (map == null || map.isEmpty()) result = null;
		else{ result = map;
			Set<String> mapKeySet = map.keySet();
	        Iterator<String> it = mapKeySet.iterator();

	        while ( it.hasNext() ) {
	            String seq = it.next();
	            VCardParser parser = new VCardParser();
            	VDataBuilder builder = new VDataBuilder();
                boolean parsed = false;
                try {
                	// The parser fills builder with VNodes; a VCardException or IOException is
                	// logged and leaves parsed false.
                	parsed = parser.parse(map.get(seq), "UTF-8", builder);
                } catch (VCardException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!parsed) {
                    android.util.Log.d("XXXXX", "Could not parse vCard data !!!!");
                    map.put(seq, "-1");                    
                } else {
                    List<VNode> pimContacts = builder.vNodeList;
                    // Exactly one vCard per entry is required; zero or several nodes give "-1".
                    if(pimContacts.size() > 1 || pimContacts.size() <= 0){
                        map.put(seq, "-1");
                    } else {                    	
                    	Contact contact = null;
                    	// Given the size check above, this loop runs exactly once.
                    	for (final VNode contactStruct : pimContacts) {
                    		ContactStruct cs = new ContactStruct();
                    		contact = cs.constructContactFromVNode(contactStruct, 0);
                    	}
                    	// The value becomes the new person id returned by insertContact.
                    	map.put(seq, insertContact(contact));
                    }
                }         	
	        }
		}
		
		return result;
	}

	/**
	 * Creates the person row with the display name and only the first note, then hands the new
	 * row's URI to addContact for all detail rows.
	 */
	private String insertContact(Contact contact)
	{
		ContentValues contentValues = new ContentValues();
		
		// save basic information
        contentValues.put(People.NAME, contact.getDisplayName());
        ArrayList<String> notes = contact.getNotes();
        if(notes.size() > 0)
        	contentValues.put(People.NOTES, notes.get(0));
        
        Uri newContactUri = cr.insert(People.CONTENT_URI, contentValues);
        
    	// parseId reads the trailing numeric segment of the URI returned by the insert as the new
    	// person id.
    	long contactId = ContentUris.parseId(newContactUri);
    	String contactIdString = String.valueOf(contactId);

		addContact(newContactUri, contact);
    	return contactIdString;
	}

	/**
	 * Writes detail rows as children of the given person URI, each category under its own
	 * sub-directory. One ContentValues is reused and cleared before every row so that no key from
	 * a previous row leaks into the next. A null URI writes nothing.
	 */
	private void addContact(Uri contactUri, Contact contact)
	{
		ContentValues contentValues = new ContentValues();
		if(contactUri != null)
		{		
			// save phone information
			Uri phoneInfoUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
			ArrayList<Phone> phones = contact.getPhone();
			for(Phone phone: phones)
			{
				contentValues.clear();
				contentValues.put(Phones.NUMBER, phone.getNumber());
				contentValues.put(Phones.TYPE, phone.getType());

				String label = phone.getLabel();
				// A label is stored only when non-empty, so rows without one keep the provider
				// default.
				if(label != null && label.length() > 0)
				{
					contentValues.put(Phones.LABEL, label);
				}

				cr.insert(phoneInfoUri, contentValues);
			}
			
			
			Uri commonDataInfoUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			// save Email information
			ArrayList<Email> emails = contact.getEmail();
			for(Email email : emails)
			{
				contentValues.clear();
				contentValues.put(ContactMethods.KIND, Contacts.KIND_EMAIL);
				contentValues.put(ContactMethods.DATA, email.getAddress());
				contentValues.put(ContactMethods.TYPE, email.getType());

				String label = email.getLabel();
				if( label != null && label.length() > 0)
				{
					contentValues.put(ContactMethods.LABEL, email.getLabel());
				}

				cr.insert(commonDataInfoUri, contentValues);    		
			}
			
			// save Address information
			ArrayList<Address> addresses = contact.getAddresses();
			for(Address address : addresses)
			{
				contentValues.clear();
				contentValues.put(ContactMethods.KIND, Contacts.KIND_POSTAL);
				// The address is stored as one DATA string built by Address.toString();
				// setContactCommonItem reads it back as that single string.
				contentValues.put(ContactMethods.DATA, address.toString());
				contentValues.put(ContactMethods.TYPE, address.getType());

				String label = address.getLabel();
				if(label != null && label.length() > 0)
				{
					contentValues.put(ContactMethods.LABEL, label);
				}

				cr.insert(commonDataInfoUri, contentValues);
			}

			// save IM information (only the first entry)
			ArrayList<IM> imAddresses = contact.getImAddresses();
			
			// Only the first IM handle is written, with TYPE_OTHER. Its protocol goes into
			// AUX_DATA with a "pre:" prefix, which setContactCommonItem strips on read.
			if(imAddresses.size() > 0)
			{
				IM im = imAddresses.get(0);
				contentValues.clear();
				contentValues.put(ContactMethods.KIND, Contacts.KIND_IM);
				contentValues.put(ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
				contentValues.put(ContactMethods.DATA, im.getName());
				contentValues.put(ContactMethods.AUX_DATA, "pre:" + im.getType());
				cr.insert(commonDataInfoUri, contentValues);	
			}

			// save Organization information
			Uri organizationInfoUri = Uri.withAppendedPath(contactUri, Contacts.Organizations.CONTENT_DIRECTORY);
			ArrayList<Organization> organizations = contact.getOrganization();
			// Only the first organization is written.
			if(organizations.size() > 0)
			{
				Organization organization = organizations.get(0);
				contentValues.clear();
				contentValues.put(Organizations.COMPANY, organization.getName());
				contentValues.put(Organizations.TYPE, organization.getType());
				contentValues.put(Organizations.TITLE, organization.getTitle());

				String label = organization.getLabel();
				if(label != null && label.length() > 0)
				{
					contentValues.put(Organizations.LABEL, organization.getLabel());
				}

				cr.insert(organizationInfoUri, contentValues);    			
			}

			// save Group
			ArrayList<String> groups = contact.getGroupId();
			
			// Each group id is parsed as a long, and a membership is added for the person id taken
			// from the URI.
			for(String group : groups)
			{
				Contacts.People.addToGroup(cr, ContentUris.parseId(contactUri), Long.parseLong(group));
			}
	    	
			// save Photo
			byte[] photo = contact.getPhoto();
			// The photo is written only when there are bytes to store.
			if(photo != null && photo.length > 0)
				Contacts.People.setPhotoData(cr, contactUri, photo);
		}
	}

	/**
	 * Deletes every detail row of the person (phones, contact methods, organizations, group
	 * memberships and photo) while keeping the person row itself. Phones, contact methods and
	 * organizations are listed first and then deleted one row at a time by id.
	 */
	private void removeContact(Uri contactUri)
	{
		ContentValues values = new ContentValues();
		
		if(contactUri != null)
		{
			// delete phone info.
			Uri phoneInfoUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
			// The same projection serves the ContactMethods and Organizations queries below, since
			// these tables share the standard "_id" column name.
			String[] projection = new String[] {Phones._ID};
			Cursor c = cr.query(phoneInfoUri, projection, null, null, null);
	        if (c.moveToFirst()) 
	        {
	        	do
	        	{
	        		String id = c.getString(c.getColumnIndex(Phones._ID));
	        		Uri phoneInstUri = Uri.withAppendedPath(phoneInfoUri, id);
	        		cr.delete(phoneInstUri, null, null);    	        		
	        	}
	        	while (c.moveToNext());
	        }
	        c.close();

			// delete common data info.
			Uri commonDataInfoUri = Uri.withAppendedPath(contactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			c = cr.query(commonDataInfoUri, projection, null, null, null);
	        if (c.moveToFirst()) 
	        {
	        	do
	        	{
	        		String id = c.getString(c.getColumnIndex(ContactMethods._ID));
	        		Uri methodInstUri = Uri.withAppendedPath(commonDataInfoUri, id);
	        		cr.delete(methodInstUri, null, null);    	        		
	        	}
	        	while (c.moveToNext());
	        }
	        c.close();

            // delete organization info.
			Uri organizationInfoUri = Uri.withAppendedPath(contactUri, Contacts.Organizations.CONTENT_DIRECTORY);
			c = cr.query(organizationInfoUri, projection, null, null, null);
	        if (c.moveToFirst()) 
	        {
	        	do
	        	{
	        		String id = c.getString(c.getColumnIndex(Organizations._ID));
	        		// Organization rows are deleted through the top-level Organizations URI with
	        		// the row id, not through the person's sub-directory.
	        		cr.delete(Uri.withAppendedPath(Organizations.CONTENT_URI, id), null, null);
	        	}
	        	while (c.moveToNext());
	        }
	        c.close();

	    	// delete GroupMembership Info.
	    	cr.delete(GroupMembership.CONTENT_URI,GroupMembership.PERSON_ID + "=?", new String[]{String.valueOf(ContentUris.parseId(contactUri))});

	    	// delete Photo
    		Contacts.People.setPhotoData(cr, contactUri, null);
		}
	}

	/**
	 * Order matters: the person row is updated first, then all old detail rows are removed, then
	 * the parsed details are added. Adding before removing would delete the new rows, and skipping
	 * removal would duplicate phones, emails and memberships.
	 */
	private void update(String updateId, Contact contact)
	{
		ContentValues contentValues = new ContentValues();

		Uri updateUri = Uri.withAppendedPath(People.CONTENT_URI, updateId);
		contentValues.put(People.NAME, contact.getDisplayName());
        ArrayList<String> notes = contact.getNotes();
        if(notes.size() > 0)
        	contentValues.put(People.NOTES, notes.get(0));
		
		cr.update(updateUri, contentValues, null, null);
		
		// remove existing details before adding the new ones
		removeContact(updateUri);
		
		addContact(updateUri, contact);
	}
	
	
	@Override
	public LinkedHashMap<String, String> insertGroup(LinkedHashMap<String, String> vcardMap)
	{
		// Unlike insert, results go into a new map. Each key maps to the new group id as text, or
		// "-1" when parsing fails or the entry does not hold exactly one vCard.
		LinkedHashMap<String, String> insertResultMap = new LinkedHashMap<String, String>();
		
		Set<String> insertSeq = vcardMap.keySet();
        Iterator<String> it = insertSeq.iterator();

        while ( it.hasNext() ) {
            String seq = it.next();
            VCardParser parser = new VCardParser();
        	VDataBuilder builder = new VDataBuilder();
            boolean parsed = false;
            try {
            	parsed = parser.parse(vcardMap.get(seq), "UTF-8", builder);
            } catch (VCardException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!parsed) {
                android.util.Log.d("XXXXX", "Could not parse vCard data !!!!");
                insertResultMap.put(seq, "-1");
            } else {
            	List<VNode> pimContacts = builder.vNodeList;
            	if(pimContacts.size() > 1 || pimContacts.size() <= 0){
                    insertResultMap.put(seq, "-1");
                } else {                    	
                	GroupList grouplist = null;
                	for (final VNode contactStruct : pimContacts) {
                		GroupStruct cs = new GroupStruct();
                		grouplist = cs.constructGroupFromVNode(contactStruct);
                	}
                	
                	// The new group's row id, converted to text.
                	insertResultMap.put(seq, String.valueOf(insertGroup(grouplist)));
                }
            }
        }
		return insertResultMap;
		
	}
	/**
	 * Only the title is stored as the group name; the new row id is parsed from the returned URI.
	 */
	private long insertGroup(GroupList grouplist)
	{
		ContentValues contentValues = new ContentValues();
		
		// save basic information
		
        contentValues.put(Groups.NAME, grouplist.getTitle());
       
        Uri newContactUri = cr.insert(Groups.CONTENT_URI, contentValues);
        
    	long groupId = ContentUris.parseId(newContactUri);
    	
    	return groupId;
	}
	
	
	@Override
	public LinkedHashMap<String, BaseStoreObject> updateGroup(LinkedHashMap<String, String> vcardMap)
	{
		// Keys are group ids. A key maps to the group re-read after the write when exactly one row
		// was updated, and to null on parse failure, a wrong vCard count or any other update
		// count.
		LinkedHashMap<String, BaseStoreObject> updateResultMap = new LinkedHashMap<String, BaseStoreObject>();
		
		
		Set<String> insertSeq = vcardMap.keySet();
        Iterator<String> it = insertSeq.iterator();

        while ( it.hasNext() ) {
            String seq = it.next();
            VCardParser parser = new VCardParser();
        	VDataBuilder builder = new VDataBuilder();
            boolean parsed = false;
            try {
            	parsed = parser.parse(vcardMap.get(seq), "UTF-8", builder);
            } catch (VCardException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!parsed) {
                android.util.Log.d("XXXXX", "Could not parse vCard data !!!!");
                updateResultMap.put(seq, null);
            } else {
            	List<VNode> pimContacts = builder.vNodeList;
            	if(pimContacts.size() > 1 || pimContacts.size() <= 0){
            		updateResultMap.put(seq, null);
                } else {                    	
                	GroupList grouplist = null;
                	for (final VNode contactStruct : pimContacts) {
                		GroupStruct cs = new GroupStruct();
                		grouplist = cs.constructGroupFromVNode(contactStruct);
                	}
                	
                	// Re-reading through getContactsGroupList returns the stored state, with any
                	// system-group prefix already stripped from the title.
                	if ( updateGroup(seq,grouplist) == 1 )
            			updateResultMap.put(seq, getContactsGroupList(new String[] { seq }).get(seq));
            		else
            			updateResultMap.put(seq, null);
            		
                }
            }
        }
		
		return updateResultMap;
	}
	
	/**
	 * Renames the group addressed by updateId and returns the number of rows the provider reports
	 * updated.
	 */
	private long updateGroup(String updateId, GroupList grouplist)
	{
		ContentValues contentValues = new ContentValues();

		contentValues.put(Groups.NAME, grouplist.getTitle());
		
		Uri updateUri = Uri.withAppendedPath(Groups.CONTENT_URI, updateId);
		long updateresult = cr.update(updateUri, contentValues, null,null);
		return updateresult;
	}
	
	
	@Override
	public LinkedHashMap<String, String> deleteGroup(ArrayList<String> groupIdList)
	{
		LinkedHashMap<String, String> deleteResultMap = new LinkedHashMap<String, String>();
		// Each group id maps to the number of rows deleted, as text.
		for (String groupid : groupIdList) {
        	Uri delUri = Uri.withAppendedPath(Groups.CONTENT_URI, groupid);
			int deleteResultCode = cr.delete(delUri, null, null);
        	deleteResultMap.put(groupid, String.valueOf(deleteResultCode));
		}
		return deleteResultMap;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> update(LinkedHashMap<String, String> vcardMap) 
	{
		// Keys are person ids. Each value ends up as the Contact re-read after its update, or null
		// when the entry could not be parsed or did not hold exactly one vCard.
		LinkedHashMap<String, BaseStoreObject> updateResultMap = new LinkedHashMap<String, BaseStoreObject>();
		Set<String> updateSeq = vcardMap.keySet();
        Iterator<String> it = updateSeq.iterator();

        while ( it.hasNext() ) {
            String seq = it.next();
            VCardParser parser = new VCardParser();
        	VDataBuilder builder = new VDataBuilder();
        	
            boolean parsed = false;
            try {
            	parsed = parser.parse(vcardMap.get(seq), "UTF-8", builder);
            } catch (VCardException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!parsed) 
            {
                android.util.Log.d("XXXXX", "Could not parse vCard data !!!!");
                updateResultMap.put(seq, null);
            } 
            else 
            {
            	List<VNode> pimContacts = builder.vNodeList;
            	if(pimContacts.size() > 1 || pimContacts.size() <= 0)
            	{
                	updateResultMap.put(seq, null);
                } 
            	else 
            	{                    	
                	Contact contact = null;
                	for (final VNode contactStruct : pimContacts) {
                		ContactStruct cs = new ContactStruct();
                		contact = cs.constructContactFromVNode(contactStruct, 0);
                	}
                	// The result of this update is not stored here. The second loop below fills
                	// every entry not yet in the map by re-reading the contact, so the key seq is
                	// used as the contact id.
                	update(seq, contact);
               
                }
            }
        }
		// The second pass walks the same keys in input order, after all writes are done, so every
		// re-read sees the updated rows.
		it = updateSeq.iterator();
		while (it.hasNext())
		{		
			String seq = it.next();
			// Entries whose vCard failed to parse are already in the map with null and keep it.
			if(!updateResultMap.containsKey(seq))
			{
				// getContactsItem returns null when the People table is empty, and a null value
				// for an id that is no longer present; the ternary covers both cases.
				LinkedHashMap<String, BaseStoreObject> items = getContactsItem(seq);
				updateResultMap.put(seq, items != null ? items.get(seq) : null);
			}
		}

		return updateResultMap;
	}

	@Override
	public LinkedHashMap<String, BaseStoreObject> deleteInsert4Update(
			LinkedHashMap<String, String> vcardMap) {
		// Returns null for any input; no rows are read or written.
		return null;
	}
}
