/*
 * Builds ContactsContract batch operations for one raw contact and appends each to a shared
 * BatchOperation, returning this so calls can be chained. Creating a new contact first queues a
 * RawContacts insert and remembers its index in the batch. Each later data-row insert refers back
 * to that index, so the rows attach to the contact created in the same batch. For an existing
 * contact, inserts carry the known raw contact id instead, and updates target a data-row Uri.
 * Every add or update method clears the shared mValues before filling it, and only the first data
 * operation after construction may yield.
 */
package com.skt.sync.pims4j;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.skt.sync.provider.contact.Address;
import com.skt.sync.provider.contact.IM;
import com.skt.sync.provider.contact.Organization;

public class ContactOperations {

    private final Context mContext;
    /**
     * Scratch values reused by every add and update method; each clears it first, so values never
     * carry over from one queued operation to the next.
     */
    private final ContentValues mValues;
    /**
     * Set only by the existing-contact constructor; addInsertOperation writes it as the
     * raw_contact_id of each new data row.
     */
    private long mRawContactId;
    /**
     * Batch index of this contact's RawContacts insert, used as the back reference for data-row
     * inserts of a new contact.
     */
    private int mBackReference;
    /**
     * Chooses how data inserts find their raw contact: true uses the back reference, false uses
     * mRawContactId.
     */
    private boolean mIsNewContact;
    /**
     * True until the first data operation is queued, so only that one is built with yield allowed.
     */
    private boolean mYield;
    private final BatchOperation mBatchOperation;
    /**
     * Holds the builder of the most recently queued operation; each helper replaces it.
     */
    private Builder mBuilder;

    /**
     * The string argument is stored as the account_name of the new raw contact, next to
     * accountType; pimCat is passed on but the constructor does not read it.
     */
    public static ContactOperations createNewContact(Context context,
                                                     int pimCat,
                                                     String lastContactIdOrAccountName,
                                                     String accountType,
                                                     BatchOperation batchOperation) {
        return new ContactOperations(context, pimCat, lastContactIdOrAccountName, accountType, batchOperation);
    }

    /**
     * Queues nothing; later calls attach rows to or update rows of rawContactId.
     */
    public static ContactOperations updateExistingContact(Context context, long rawContactId,
                                                          BatchOperation batchOperation) {
        return new ContactOperations(context, rawContactId, batchOperation);
    }

    /**
     * Fields not set here keep their defaults: mIsNewContact false, mRawContactId 0,
     * mBackReference 0.
     */
    public ContactOperations(Context context, BatchOperation batchOperation) {
        mValues = new ContentValues();
        mYield = true;
        mContext = context;
        mBatchOperation = batchOperation;
    }

    public ContactOperations(Context context, int pimCat, String lastContactIdOrAccountName,
                             String accountType,
                             BatchOperation batchOperation) {
        this(context, batchOperation);
        // The size is read before the insert is added, so it equals that insert's index; with 5
        // operations already queued, the index is 5 and data rows reference result 5.
        mBackReference = mBatchOperation.size();
        mIsNewContact = true;
        mValues.put("account_type", accountType);
        mValues.put("account_name", lastContactIdOrAccountName);
        // At this point mValues holds only the account type and name, and the raw-contact insert
        // is built with yield allowed.
        mBuilder = newInsert(RawContacts.CONTENT_URI, true).withValues(mValues);
        batchOperation.add(mBuilder.build());
    }

    public ContactOperations(Context context, long rawContactId, BatchOperation batchOperation) {
        this(context, batchOperation);
        // Unlike the new-contact constructor, nothing is added to the batch here.
        mIsNewContact = false;
        mRawContactId = rawContactId;

    }

    /**
     * Add contact name as first and last names
     *
     * @param firstName
     * @param lastName
     * @return instance of ContactOperations
     */
    public ContactOperations addName(String firstName, String lastName) {
        // MIMETYPE is set in either branch, so one non-empty name is enough; when both names are
        // null or empty, mValues stays empty and no insert is queued.
        mValues.clear();
        if (!TextUtils.isEmpty(firstName)) {
            mValues.put(StructuredName.GIVEN_NAME, firstName);
            mValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        if (!TextUtils.isEmpty(lastName)) {
            mValues.put(StructuredName.FAMILY_NAME, lastName);
            mValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        if (mValues.size() > 0) {
            addInsertOperation();
        }
        return this;
    }

    /**
     * Same pattern as the two-name form, but stores only the display name; a null or empty name
     * queues nothing.
     */
    public ContactOperations addName(String displayName) {
        mValues.clear();
        if (!TextUtils.isEmpty(displayName)) {
            mValues.put(StructuredName.DISPLAY_NAME, displayName);
            mValues.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        if (mValues.size() > 0) {
            addInsertOperation();
        }
        return this;
    }
    
    /**
     * Add email
     *
     * @param email
     * @param emailType
     * @param customLabel
     * @return instance of ContactOperations
     */
    public ContactOperations addEmail(String email, int emailType, String customLabel) {
        // A null or empty email queues nothing; otherwise type and label are stored as given,
        // including a null label.
        mValues.clear();
        if (!TextUtils.isEmpty(email)) {
            mValues.put(Email.DATA, email);
            mValues.put(Email.TYPE, emailType);
            mValues.put(Email.LABEL, customLabel);
            mValues.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            addInsertOperation();
        }
        return this;
    }

    /**
     * Add a phone number
     *
     * @param phone
     * @param phoneType
     * @param customLabel
     * @return instance of ContactOperations
     */
    public ContactOperations addPhone(String phone, int phoneType, String customLabel) {
        mValues.clear();
        if (!TextUtils.isEmpty(phone)) {
            mValues.put(Phone.NUMBER, phone);
            mValues.put(Phone.TYPE, phoneType);
            mValues.put(Phone.LABEL, customLabel);
            mValues.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            addInsertOperation();
        }
        return this;
    }

    /**
     * There is no emptiness check, so every call queues an insert whose columns take the Address
     * getters' values as they are.
     */
    public ContactOperations addAddress(Address address) {
        mValues.clear();
        mValues.put(StructuredPostal.POBOX, address.getPoBox());
        mValues.put(StructuredPostal.NEIGHBORHOOD, address.getExtendedAddress());
        mValues.put(StructuredPostal.STREET, address.getStreet());
        mValues.put(StructuredPostal.CITY, address.getCity());
        mValues.put(StructuredPostal.REGION, address.getState());
        mValues.put(StructuredPostal.POSTCODE, address.getPostalCode());
        mValues.put(StructuredPostal.COUNTRY, address.getCountry());
        mValues.put(StructuredPostal.TYPE, address.getType());
        mValues.put(StructuredPostal.LABEL, address.getLabel());
        mValues.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

        addInsertOperation();
        return this;
    }

    /**
     * The IM type goes into the protocol column and the label into the custom protocol column.
     */
    public ContactOperations addIM(IM im) {
        mValues.clear();
        mValues.put(Im.DATA, im.getName());
        mValues.put(Im.PROTOCOL, im.getType());
        mValues.put(Im.CUSTOM_PROTOCOL, im.getLabel());
        mValues.put(ContactsContract.Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);

        addInsertOperation();
        return this;
    }

    public ContactOperations addOrganization(Organization org) {
        mValues.clear();
        mValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, org.getName());
        mValues.put(ContactsContract.CommonDataKinds.Organization.TITLE, org.getTitle());
        mValues.put(ContactsContract.CommonDataKinds.Organization.TYPE, org.getType());
        mValues.put(ContactsContract.CommonDataKinds.Organization.LABEL, org.getLabel());
        mValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        addInsertOperation();
        return this;
    }

    /**
     * This method and the group, website and photo inserts below queue an insert on every call,
     * whatever the argument.
     */
    public ContactOperations addNote(String note) {
        mValues.clear();
        mValues.put(Note.NOTE, note);
        mValues.put(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        addInsertOperation();
        return this;
    }

    public ContactOperations addGroupId(String groupId) {
        mValues.clear();
        mValues.put(GroupMembership.GROUP_ROW_ID, groupId);
        mValues.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        addInsertOperation();
        return this;
    }

    public ContactOperations addWebsite(String website) {
        mValues.clear();
        mValues.put(Website.URL, website);
        mValues.put(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        addInsertOperation();
        return this;
    }

    public ContactOperations addPhoto(byte[] photo) {
        mValues.clear();
        mValues.put(Photo.PHOTO, photo);
        mValues.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        addInsertOperation();
        return this;
    }
    /**
     * Update email
     *
     * @param email
     * @param existingEmail
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateEmail(String email, String existingEmail,
                                         Uri dataId) {
        // Only the address column of the row at dataId is written, so its type and label keep
        // their stored values.
        mValues.clear();
        mValues.put(Email.DATA, email);
        addUpdateOperation(dataId);
        return this;
    }

    /**
     * Update postal address
     *
     * @param address
     * @param existingAddress
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateAddress(String address, String existingAddress,
                                           Uri dataId) {
        mValues.clear();
        // Writes only the formatted address column; the structured street, city and other columns
        // are left unchanged.
        mValues.put(StructuredPostal.FORMATTED_ADDRESS, address);
        addUpdateOperation(dataId);
        return this;
    }

    /**
     * Update IM name
     *
     * @param name
     * @param existingName
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateIM(String name, String existingName,
                                         Uri dataId) {
        mValues.clear();
        mValues.put(Im.DATA, name);
        addUpdateOperation(dataId);
        return this;
    }

    /**
     * Update Organization name
     *
     * @param organization
     * @param existingName
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateOrg(String organization, String existingName,
                                      Uri dataId) {
        mValues.clear();
        mValues.put(ContactsContract.CommonDataKinds.Organization.COMPANY, organization);
        addUpdateOperation(dataId);
        return this;
    }

    /**
     * Update Notes
     *
     * @param note
     * @param existingNote
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateNote(String note, String existingNote,
                                       Uri dataId) {
        mValues.clear();
        mValues.put(Note.NOTE, note);
        addUpdateOperation(dataId);
        return this;
    }
    /**
     * Update group membership
     *
     * @param groupId
     * @param existingGroupId
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updateGroupId(String groupId, String existingGroupId,
                                         Uri dataId) {
        mValues.clear();
        mValues.put(GroupMembership.GROUP_ROW_ID, groupId);
        addUpdateOperation(dataId);
        return this;
    }

	/**
	 * Only the parts that differ are written, compared with TextUtils.equals, which treats two
	 * nulls as equal. Example: existing Ann/Lee, new Ann/Kim puts only FAMILY_NAME; unchanged
	 * names queue no update.
	 */
	public ContactOperations updateName(Uri dataId,
			String existingFirstName, String existingLastName,
			String firstName, String lastName) {
		Log.i("ContactOperations", "ef="+existingFirstName+"el="+existingLastName+"f="+firstName+"l="+lastName);
        mValues.clear();
        if (!TextUtils.equals(existingFirstName, firstName)) {
            mValues.put(StructuredName.GIVEN_NAME, firstName);
        }
        if (!TextUtils.equals(existingLastName, lastName)) {
            mValues.put(StructuredName.FAMILY_NAME, lastName);
        }
        if (mValues.size() > 0) {
            addUpdateOperation(dataId);
        }
        return this;
    }

    /**
     * Queues an update only when the display name differs from the existing one.
     */
    public ContactOperations updateName(Uri dataId,
                                        String existingDisplayName, String displayName) {
        mValues.clear();
        if (!TextUtils.equals(existingDisplayName, displayName)) {
            mValues.put(StructuredName.DISPLAY_NAME, displayName);
        }
        if (mValues.size() > 0) {
            addUpdateOperation(dataId);
        }
        return this;
    }

    /**
     * Update the phone number
     *
     * @param existingNumber
     * @param phoneNumber
     * @param dataId
     * @return instance of ContactOperations
     */
    public ContactOperations updatePhone(String existingNumber, String phoneNumber,
                                         Uri dataId) {
        // Writes only the number; the phone type and label of the row are not touched.
        mValues.clear();
        mValues.put(Phone.NUMBER, phoneNumber);
        addUpdateOperation(dataId);
        return this;
    }

    /**
     * For an existing contact the literal id goes into the values. For a new contact a back
     * reference makes the provider fill raw_contact_id with the id returned by the insert at
     * mBackReference. The column constant is reached through Phone but is the raw_contact_id
     * column of every data kind.
     */
    private void addInsertOperation() {
        if (!mIsNewContact) {
            mValues.put(Phone.RAW_CONTACT_ID, mRawContactId);
        }
        mBuilder = newInsert(Data.CONTENT_URI, mYield);
        mBuilder.withValues(mValues);
        if (mIsNewContact) {
            mBuilder.withValueBackReference(Phone.RAW_CONTACT_ID, mBackReference);
        }
        // Cleared after the first data insert, so later operations in this instance are built
        // without yield.
        mYield = false;
        mBatchOperation.add(mBuilder.build());
    }

    /**
     * No selection is added, so the update applies to the row or rows that dataId addresses.
     */
    private void addUpdateOperation(Uri dataId) {
        mBuilder = newUpdate(dataId, mYield).withValues(mValues);
        mYield = false;
        mBatchOperation.add(mBuilder.build());
    }

    /**
     * Deletes the rows under delUri whose _id equals dataId; the operation is built without yield,
     * and it still clears mYield for later operations.
     */
    public void addDeleteOperation(Uri delUri, String dataId) {
        mBuilder = ContentProviderOperation.newDelete(delUri).withSelection("_id=?", new String[]{dataId});
        mYield = false;
        mBatchOperation.add(mBuilder.build());
    }

    /**
     * These static helpers wrap the platform builders so each operation's yield flag is set where
     * it is created.
     */
    public static Builder newInsert(Uri uri, boolean yield) {
        return ContentProviderOperation.newInsert(uri).withYieldAllowed(yield);
    }

    public static Builder newUpdate(Uri uri, boolean yield) {
        return ContentProviderOperation.newUpdate(uri).withYieldAllowed(yield);
    }

    public static Builder newDelete(Uri uri, boolean yield) {
        return ContentProviderOperation.newDelete(uri).withYieldAllowed(yield);
    }
}
