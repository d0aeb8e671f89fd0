package com.skt.sync.provider.contact;

/**
 * One e-mail address of a contact. The type is the platform's e-mail type as a number in a string.
 */
public class Email {
    private String address;
    private String type;
    private String label;

    public Email(String address, String type, String label) {
        this.address = address;
        this.type = type;
        this.label = label;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
