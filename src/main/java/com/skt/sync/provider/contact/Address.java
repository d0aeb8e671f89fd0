package com.skt.sync.provider.contact;

/**
 * One postal address of a contact, in the parts of a vCard ADR. An address known only as one
 * free-form text keeps it as the street.
 */
public class Address {
    private String poBox;
    private String extendedAddress;
    private String street;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String type;
    private String label;

    public Address(String poBox, String extendedAddress, String street, String city, String state,
            String postalCode, String country, String type, String label) {
        this.poBox = poBox;
        this.extendedAddress = extendedAddress;
        this.street = street;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.country = country;
        this.type = type;
        this.label = label;
    }

    public Address(String data, String type) {
        this(null, null, data, null, null, null, null, type, null);
    }

    public String getPoBox() {
        return poBox;
    }

    public String getExtendedAddress() {
        return extendedAddress;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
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

    /**
     * The parts that are set, in ADR order, joined by spaces: the free-form text of the address.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {poBox, extendedAddress, street, city, state, postalCode, country}) {
            if (part != null && part.length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }
}
