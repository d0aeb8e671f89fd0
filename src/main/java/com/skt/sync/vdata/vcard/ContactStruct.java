package com.skt.sync.vdata.vcard;

import android.text.TextUtils;
import android.util.Log;

import com.skt.sync.provider.contact.Address;
import com.skt.sync.provider.contact.Contact;
import com.skt.sync.provider.contact.Email;
import com.skt.sync.provider.contact.IM;
import com.skt.sync.provider.contact.Organization;
import com.skt.sync.provider.contact.Phone;
import com.skt.sync.util.Base64;
import com.skt.sync.vdata.vbuilder.PropertyNode;
import com.skt.sync.vdata.vbuilder.VNode;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Builds a Contact from a VCARD node, the inverse of VCardComposer: types come back as the
 * platform's numbers by VCardComposer's tables, a TYPE X-label as the custom type 0 (an IM's -1)
 * with that label, and no known type as OTHER. Without FN the display name is made from N.
 */
public class ContactStruct {
    private final static String LOG_TAG = "ContactStruct";

    /**
     * @param nameOrder not used; names are kept as given
     * @return Contact, or null for a node that is not a VCARD
     */
    public Contact constructContactFromVNode(VNode vnode, int nameOrder) {
        if (!vnode.VName.equals("VCARD")) {
            Log.e(LOG_TAG, "Non VCARD data is inserted.");
            return null;
        }

        Contact contact = new Contact();
        Organization lastOrg = null;
        for (PropertyNode propNode : vnode.propList) {
            String name = propNode.propName;
            String value = propNode.propValue;
            List<String> parts = propNode.propValue_vector;
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            String[] type = type(propNode.paramMap_TYPE);

            if (name.equals("FN")) {
                contact.setDisplayName(value);
            } else if (name.equals("N")) {
                contact.setFamilyName(part(parts, 0));
                contact.setGivenName(part(parts, 1));
            } else if (name.equals("TEL")) {
                contact.addPhone(new Phone(value, typeOf(VCardComposer.PHONE_TYPES, type, "7"), type[1]));
            } else if (name.equals("EMAIL")) {
                contact.addEmail(new Email(value, typeOf(VCardComposer.EMAIL_TYPES, type, "3"), type[1]));
            } else if (name.equals("ADR")) {
                contact.addAddress(new Address(part(parts, 0), part(parts, 1), part(parts, 2), part(parts, 3),
                        part(parts, 4), part(parts, 5), part(parts, 6), typeOf(VCardComposer.ADDRESS_TYPES, type, "3"),
                        type[1]));
            } else if (name.equals("ORG")) {
                lastOrg = new Organization(part(parts, 0), typeOf(VCardComposer.ORGANIZATION_TYPES, type, "1"));
                lastOrg.setLabel(type[1]);
                contact.addOrganization(lastOrg);
            } else if (name.equals("TITLE")) {
                if (lastOrg == null) {
                    lastOrg = new Organization(null, "1");
                    contact.addOrganization(lastOrg);
                }
                lastOrg.setTitle(value);
            } else if (name.equals("NOTE")) {
                contact.addNote(value);
            } else if (name.equals("URL")) {
                contact.addWebsite(value);
            } else if (name.equals("X-GROUP-ID")) {
                contact.addGroupId(value);
            } else if (name.equals("X-ACCOUNT")) {
                contact.setAccountName(value);
                for (String accountType : propNode.paramMap_TYPE) {
                    contact.setAccountType(accountType);
                }
            } else if (name.equals("PHOTO")) {
                contact.setPhoto(Base64.decode(value));
            } else if (name.equals("X-IM") || Arrays.asList(VCardComposer.IM_PROPS).contains(name)) {
                IM im = new IM(value, String.valueOf(Arrays.asList(VCardComposer.IM_PROPS).indexOf(name)));
                im.setLabel(type[1]);
                contact.addImAddresses(im);
            }
        }
        if (contact.getDisplayName() == null && (contact.getGivenName() != null || contact.getFamilyName() != null)) {
            contact.setDisplayName(TextUtils.join(" ", new String[] {
                    contact.getGivenName() == null ? "" : contact.getGivenName(),
                    contact.getFamilyName() == null ? "" : contact.getFamilyName()}).trim());
        }
        return contact;
    }

    private static String part(List<String> parts, int i) {
        return i < parts.size() && parts.get(i).length() > 0 ? parts.get(i) : null;
    }

    /**
     * The TYPE values joined by ',' (upper case), and the label of an X- value or null.
     */
    private static String[] type(Set<String> types) {
        String label = null;
        for (String t : types) {
            if (t.toUpperCase().startsWith("X-")) {
                label = t.substring(2);
            }
        }
        return new String[] {TextUtils.join(",", types).toUpperCase(), label};
    }

    /**
     * The index of the joined TYPE values in names, else of the first single value found there;
     * "0" for a custom label; else the default.
     */
    private static String typeOf(String[] names, String[] type, String dflt) {
        if (type[1] != null) {
            return "0";
        }
        int found = Arrays.asList(names).indexOf(type[0]);
        for (String t : type[0].split(",")) {
            if (found <= 0) {
                found = Arrays.asList(names).indexOf(t);
            }
        }
        return found > 0 ? String.valueOf(found) : dflt;
    }
}
