package com.skt.sync.vdata.vbuilder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one VNode per record (BEGIN..END), in the order the records begin; a record nested in
 * another (a VEVENT in a VCALENDAR) gets a node of its own. A node's parseStatus drops to 0 when
 * its record ends, so properties go to the last node that is still open.
 */
public class VDataBuilder implements VBuilder {
    public List<VNode> vNodeList = new ArrayList<VNode>();
    private PropertyNode currentProperty;
    private String currentParamType;

    public void start() {
    }

    public void end() {
    }

    public void startRecord(String type) {
        VNode vnode = new VNode();
        vnode.VName = type;
        vNodeList.add(vnode);
    }

    public void endRecord() {
        openNode().parseStatus = 0;
    }

    public void startProperty() {
        currentProperty = new PropertyNode();
    }

    public void endProperty() {
        openNode().propList.add(currentProperty);
    }

    public void propertyGroup(String group) {
    }

    public void propertyName(String name) {
        currentProperty.propName = name;
    }

    public void propertyParamType(String paramtype) {
        currentParamType = paramtype;
    }

    /**
     * Keeps the values of TYPE parameters and of bare ones (a null type); others are dropped.
     */
    public void propertyParamValue(String paramvalue) {
        if (currentParamType == null || currentParamType.equalsIgnoreCase("TYPE")) {
            currentProperty.paramMap_TYPE.add(paramvalue);
        }
    }

    public void propertyValues(List<String> values) {
        currentProperty.propValue_vector = values;
        currentProperty.propValue = TextUtils.join(";", values);
    }

    private VNode openNode() {
        for (int i = vNodeList.size() - 1; i >= 0; i--) {
            if (vNodeList.get(i).parseStatus == 1) {
                return vNodeList.get(i);
            }
        }
        return null;
    }
}
