package com.skt.sync.provider.contact;

/**
 * One phone number of a contact. The type is the platform's phone type as a number in a string.
 */
public class Phone {
    private String number;
    private String type;
    private String label;

    public Phone(String number, String type, String label) {
        this.number = number;
        this.type = type;
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
