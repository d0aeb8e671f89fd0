package com.skt.sync.provider.contact;

/**
 * One contact group. It is a Contact, so the stores that hand both on as contacts take it; it
 * keeps the account name and type there, and its object text is a vCard with X-GROUP-TITLE and
 * X-GROUP-ACCOUNT, as GroupStruct reads it.
 */
public class GroupList extends Contact {
    private String title;
    private String systemId;

    public GroupList() {
        this.objectType = TYPE_GROUP;
    }

    public GroupList(String id, String version) {
        this();
        this.id = id;
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }
}
