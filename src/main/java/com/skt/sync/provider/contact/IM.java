package com.skt.sync.provider.contact;

/**
 * One instant-messaging address of a contact. The type is the protocol number, "-1" for a custom
 * protocol whose name is the label.
 */
public class IM {
    private String name;
    private String type;
    private String label;

    public IM(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
