/*
 * Holds one named node with its property list and a parse status that starts at 1.
 */
package com.skt.sync.vdata.vbuilder;

import java.util.ArrayList;

public class VNode {
    public int parseStatus = 1;
    public ArrayList<PropertyNode> propList;
    public String VName;

    public VNode() {
        propList = new ArrayList<PropertyNode>();
    }
}
