/*
 * Holds one raw contact: single name and account fields, photo bytes, and a list for each kind of
 * data a contact can have several of. Items join those lists one at a time through the add
 * methods, and getObject hands the whole object to VCardComposer for its vCard text. The
 * constructor marks the inherited object type as a contact.
 */
package com.skt.sync.provider.contact;

import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.vdata.vcard.VCardComposer;
import com.skt.sync.vdata.vcard.VCardException;

import java.util.ArrayList;

/**
 * One raw contact. Its object text is the contact as a vCard; every list starts empty.
 */
public class Contact extends BaseStoreObject {
    private String contactId;
    private String displayName;
    private String familyName;
    private String givenName;
    private String accountType;
    private String accountName;
    /**
     * The getter and setter pass the array itself with no copy, so a change made through either
     * side shows in this contact.
     */
    private byte[] photo;
    /**
     * Each list starts empty rather than null, so the add methods work at once; setPhone and
     * setOrganization replace a list outright, and passing null there makes later adds to that
     * list throw.
     */
    private ArrayList<Phone> phone = new ArrayList<Phone>();
    private ArrayList<Email> email = new ArrayList<Email>();
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private ArrayList<IM> imAddresses = new ArrayList<IM>();
    private ArrayList<Organization> organization = new ArrayList<Organization>();
    private ArrayList<String> groupId = new ArrayList<String>();
    private ArrayList<String> notes = new ArrayList<String>();
    private ArrayList<String> website = new ArrayList<String>();

    /**
     * objectType comes from BaseStoreObject, and this assignment tags the object as a contact.
     */
    public Contact() {
        this.objectType = TYPE_CONTACT;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    /**
     * Returns the live list, so a caller that changes it changes this contact, and the next
     * getObject composes with those changes.
     */
    public ArrayList<Phone> getPhone() {
        return phone;
    }

    public void setPhone(ArrayList<Phone> phone) {
        this.phone = phone;
    }

    public void addPhone(Phone phone) {
        this.phone.add(phone);
    }

    public ArrayList<Email> getEmail() {
        return email;
    }

    public void addEmail(Email email) {
        this.email.add(email);
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void addAddress(Address address) {
        this.addresses.add(address);
    }

    public ArrayList<IM> getImAddresses() {
        return imAddresses;
    }

    public void addImAddresses(IM im) {
        this.imAddresses.add(im);
    }

    public ArrayList<Organization> getOrganization() {
        return organization;
    }

    public void setOrganization(ArrayList<Organization> organization) {
        this.organization = organization;
    }

    public void addOrganization(Organization organization) {
        this.organization.add(organization);
    }

    public ArrayList<String> getGroupId() {
        return groupId;
    }

    /**
     * Group ids are plain strings appended in order; a repeated id is stored twice.
     */
    public void addGroupId(String groupId) {
        this.groupId.add(groupId);
    }

    public ArrayList<String> getNotes() {
        return notes;
    }

    public void addNote(String note) {
        this.notes.add(note);
    }

    public ArrayList<String> getWebsite() {
        return website;
    }

    public void addWebsite(String website) {
        this.website.add(website);
    }

    /**
     * Composes the vCard on each call, so it follows later changes. On a composer error, null is
     * returned.
     */
    @Override
    public String getObject() {
        try {
            // The composer receives this object itself, so it sees whatever the fields and lists
            // hold at the moment of the call.
            return new VCardComposer().createVCard(this, 2);
        } catch (VCardException e) {
            e.printStackTrace();
            return null;
        }
    }
}
