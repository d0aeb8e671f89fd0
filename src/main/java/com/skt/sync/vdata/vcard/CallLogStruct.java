/*
 * Turns a parsed vCard node into a CallLog by copying its X-CALLLOG-* properties into the matching
 * setters, each as a string. Call types are turned into numeric codes through a static
 * name-to-code map that the constructor fills, so an instance must be built before converting.
 */
package com.skt.sync.vdata.vcard;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.skt.sync.provider.calllog.CallLog;
import com.skt.sync.vdata.vbuilder.PropertyNode;
import com.skt.sync.vdata.vbuilder.VNode;

import java.util.HashMap;

public class CallLogStruct {
    
    private static final String LOG_TAG = "CallLogStruct";
    
    /**
     * Maps X-CALLLOG-TYPE text to a numeric code; every instance shares it, and each constructor
     * call puts the same keys again.
     */
    private static final HashMap<String, Integer> typeMap = new HashMap<String, Integer>();

    public CallLogStruct(){
        typeMap.put("INCOMING", 1);
        typeMap.put("OUTGOING", 2);
        typeMap.put("MISSED",   3);
        
        if(Integer.parseInt(Build.VERSION.SDK) < 5){
            typeMap.put("HOME", 1);
            typeMap.put("CELL", 2);            
            typeMap.put("WORK", 3);
            typeMap.put("WORK;FAX", 4);
            typeMap.put("HOME;FAX", 5);
            typeMap.put("PAGER",    6);
            typeMap.put("X-",       0);
        } else {
            typeMap.put("HOME", 1);
            typeMap.put("CELL", 2);            
            typeMap.put("WORK", 3);
            typeMap.put("WORK;FAX", 4);
            typeMap.put("HOME;FAX", 5);
            typeMap.put("PAGER",    6);
            typeMap.put("X-",       0);            
        }
            
    }
    /**
     * Make the CallLog Object from VNode
     * @param vnode
     * @return CallLog if succeeds, else null.
     */
    public CallLog constructCallLogFromVNode(VNode vnode){
        
        CallLog callLog = null;
         
        // Only nodes named VCARD are converted; anything else is logged and yields null.
        if(!vnode.VName.equals("VCARD")) {
            Log.e(LOG_TAG, "Non VCARD data is inserted.");
            return null;
        }
        
        callLog = new CallLog();
        
        // Properties are applied in list order, and an unrecognised name is ignored.
        for(PropertyNode propNode : vnode.propList){
            String propName = propNode.propName;
            String propValue = propNode.propValue;
            
            // Properties with a null or empty value are skipped, so they never reach a setter.
            if(TextUtils.isEmpty(propValue))
                continue;
            
            if(propName.equals("VERSION"))
                continue;
            
            if(propName.equals("X-CALLLOG-CACHEDNAME")){
                callLog.setCachedName(propValue);
            } else if(propName.equals("X-CALLLOG-CACHEDNUMLABEL")){
                callLog.setCachedNumLabel(propValue);
            } else if(propName.equals("X-CALLLOG-CACHEDNUMTYPE")){
                callLog.setCachedNumType(propValue);
            } else if(propName.equals("X-CALLLOG-DATE")){
                // The call date doubles as the record's version value.
                callLog.setDate(propValue);
                callLog.setVersion(propValue);
            } else if(propName.equals("X-CALLLOG-DURATION")){
                callLog.setDuration(propValue);
            } else if(propName.equals("X-CALLLOG-NEW")){
                callLog.setNewCall(propValue);
            } else if(propName.equals("X-CALLLOG-NUMBER")){
                callLog.setNumber(propValue);
            } else if(propName.equals("X-CALLLOG-TYPE")){
                // A known name becomes its code as a decimal string, e.g. "OUTGOING" gives "2",
                // and the phone-label keys also match, so "WORK" gives "3"; a name not in the map,
                // such as "VOICEMAIL", is stored as "3".
                if(typeMap.containsKey(propValue)){
                    callLog.setType(String.valueOf(typeMap.get(propValue)));
                }else {
                    // Unknown types fall back to MISSED
                    int missedConst = typeMap.get("MISSED");
                    callLog.setType(String.valueOf(missedConst));
                }
            }
        }

        return callLog;
    }
}
