package com.skt.sync.vdata.vbuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One property of a vCard or vCalendar record. propValue is the whole unescaped value, with the
 * parts of a structured value (N, ADR) joined by ';'; propValue_vector holds those parts one by
 * one. paramMap_TYPE holds the TYPE parameters, bare ones included, in the order given.
 */
public class PropertyNode {
    public String propName;
    public String propValue;
    public List<String> propValue_vector = new ArrayList<String>();
    public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
