/*
 * Converts a parsed vCard node into an Sms by copying each non-empty X-SMS-* property into the
 * matching setter as a string. Only the body is transformed: it arrives Base64-encoded and is
 * decoded into text before it is stored. Nodes not named VCARD give null.
 */
package com.skt.sync.vdata.vcard;

import android.text.TextUtils;
import android.util.Log;

import com.skt.sync.provider.sms.Sms;
import com.skt.sync.util.Base64;
import com.skt.sync.vdata.vbuilder.PropertyNode;
import com.skt.sync.vdata.vbuilder.VNode;

public class SmsStruct {
    private final static String LOG_TAG = "SmsStruct";

    public SmsStruct(){};
    /**
     * Make the Sms Object from VNode
     * @param vnode
     * @return Sms if succeeds, else null.
     */
    public Sms constructSmsFromVNode(VNode vnode){
        
        Sms sms = null;
         
        // Rejected nodes are logged and produce null rather than an empty Sms.
        if(!vnode.VName.equals("VCARD")) {
            Log.e(LOG_TAG, "Non VCARD data is inserted.");
            return null;
        }
        
        sms = new Sms();
        
        for(PropertyNode propNode : vnode.propList){
            String propName = propNode.propName;
            String propValue = propNode.propValue;
            
            // Empty values are skipped, as are VERSION and unrecognised names.
            if(TextUtils.isEmpty(propValue))
                continue;
            
            if(propName.equals("VERSION"))
                continue;
            
            if(propName.equals("X-SMS-THREADID")){
                sms.setThread_id(propValue);
            } else if(propName.equals("X-SMS-ADDRESS")){
                sms.setAddress(propValue);
            } else if(propName.equals("X-SMS-PERSON")){
                sms.setPerson(propValue);
            } else if(propName.equals("X-SMS-DATE")){
                sms.setDate(propValue);
            } else if(propName.equals("X-SMS-PROTOCOL")){
                sms.setProtocol(propValue);
            } else if(propName.equals("X-SMS-READ")){
                sms.setRead(propValue);
            } else if(propName.equals("X-SMS-STATUS")){
                sms.setStatus(propValue);
            } else if(propName.equals("X-SMS-TYPE")){
                sms.setType(propValue);
            } else if(propName.equals("X-SMS-REPLYPATHPRESENT")){
                sms.setReply_path_present(propValue);
            } else if(propName.equals("X-SMS-SUBJECT")){
                sms.setSubject(propValue);
            } else if(propName.equals("X-SMS-BODY")){
                // Only the first body that decodes is kept; a later X-SMS-BODY is applied only
                // while the body is still null, which includes after a failed decode.
                if(sms.getBody() == null){
                    try {
                        byte[] decoded = Base64.decode(propValue);
                        // The bytes become text with the platform default charset.
                        sms.setBody(new String(decoded));
                    } catch (Exception e) {
                        e.printStackTrace();
                        sms.setBody(null);
                    }
                }
            } else if(propName.equals("X-SMS-SERVICECENTER")){
                sms.setService_center(propValue);
            }
        }

        return sms;
    }
}
