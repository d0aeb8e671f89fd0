/*
 * Holds one company of a contact: the name and type number (as a string) are fixed at
 * construction, while title and label are set later, as ContactStruct fills them and VCardComposer
 * writes them.
 */
package com.skt.sync.provider.contact;

/**
 * One company of a contact, with the contact's title there.
 */
public class Organization {
    private String name;
    private String type;
    private String title;
    private String label;

    public Organization(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
