package com.skt.sync.vdata.vcalendar;

import com.skt.sync.vdata.vbuilder.VBuilder;
import com.skt.sync.vdata.vcard.VCardException;
import com.skt.sync.vdata.vcard.VCardParser;

import java.io.IOException;

/**
 * vCalendar has the line, parameter and record syntax of vCard, so the vCard parser reads it; its
 * errors come back as VCalException.
 */
public class VCalParser {

    public boolean parse(String data, String charset, VBuilder builder) throws VCalException, IOException {
        try {
            return new VCardParser().parse(data, charset, builder);
        } catch (VCardException e) {
            throw new VCalException(e.getMessage());
        }
    }
}
