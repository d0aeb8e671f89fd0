/*
 * Declares callbacks for receiving parsed data as records made of properties, where each property
 * has a group, a name, parameter types, parameter values and a list of values.
 */
package com.skt.sync.vdata.vbuilder;

import java.util.List;

public interface VBuilder {

    public void start();

    public void end();

    public void startRecord(String type);

    public void endRecord();

    public void startProperty();

    public void endProperty();

    public void propertyGroup(String group);

    public void propertyName(String name);

    public void propertyParamType(String paramtype);

    public void propertyParamValue(String paramvalue);

    public void propertyValues(List<String> values);
}
