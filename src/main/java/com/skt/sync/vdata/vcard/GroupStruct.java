/*
 * Builds a GroupList from a parsed vCard node, taking the title from X-GROUP-TITLE and the account
 * name and type from X-GROUP-ACCOUNT; other properties and empty values are ignored.
 */
package com.skt.sync.vdata.vcard;

import android.text.TextUtils;
import android.util.Log;

import com.skt.sync.provider.contact.GroupList;
import com.skt.sync.vdata.vbuilder.PropertyNode;
import com.skt.sync.vdata.vbuilder.VNode;

public class GroupStruct {
    private final static String LOG_TAG = "GroupStruct";

    /**
     * Make the Group List Object from VNode
     * @param vnode
     * @return Group List
     */
    public GroupList constructGroupFromVNode(VNode vnode){
        
        GroupList groupList = null;

            // Non-VCARD nodes are rejected with a log entry and a null result.
            if(!vnode.VName.equals("VCARD")){
                Log.e(LOG_TAG, "Non VCARD data is inserted.");
                return null;
            }

             groupList = new GroupList();

             for(PropertyNode propNode : vnode.propList){
                 String propName = propNode.propName;
                 String propValue = propNode.propValue;

                 if(TextUtils.isEmpty(propValue))
                     continue;

                 if(propName.equals("VERSION"))
                     continue;

                if(propName.equals("X-GROUP-TITLE")){
                    groupList.setTitle(propValue);
                } else if(propName.equals("X-GROUP-ACCOUNT")){
                    groupList.setAccountName(propValue);
                    
                    // Each TYPE parameter is passed to setAccountType in order, so with several
                    // the last call carries the final one; with none, setAccountType is not
                    // called.
                    for(String type: propNode.paramMap_TYPE){
                        groupList.setAccountType(type);
                    }
                }
             }

        return groupList;
    }

}
