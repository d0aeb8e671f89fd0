package com.skt.sync.vdata.vcard;

import com.skt.sync.vdata.vbuilder.VBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCard (2.1 and 3.0) text and hands each record, property, parameter and value to a
 * VBuilder. Folded lines are joined first, as are quoted-printable lines that end in '='. A
 * quoted-printable value is decoded in its CHARSET, or else in the charset given. A value is split
 * into its parts at each ';' that is not escaped, and \n, \\, \; and \, are unescaped. A parameter
 * value may stand in double quotes, to hold ';', ':' or ','.
 */
public class VCardParser {

    /**
     * @return true when the whole text was read; false when there is no text.
     * @throws VCardException on a line without ':', an END without its BEGIN, a property outside
     *         any record, a record left open, or a broken quoted-printable value
     */
    public boolean parse(String data, String charset, VBuilder builder) throws VCardException, IOException {
        if (data == null) {
            return false;
        }
        builder.start();
        int depth = 0;
        for (String line : unfold(data)) {
            int colon = colonOutsideQuotes(line);
            if (colon < 0) {
                throw new VCardException("Invalid line: " + line);
            }
            String[] params = line.substring(0, colon).split(outsideQuotes(';'));
            String value = line.substring(colon + 1);
            String name = params[0].substring(params[0].indexOf('.') + 1).trim().toUpperCase();

            if (name.equals("BEGIN")) {
                builder.startRecord(value.trim().toUpperCase());
                depth++;
                continue;
            }
            if (name.equals("END")) {
                if (depth == 0) {
                    throw new VCardException("END without BEGIN: " + line);
                }
                builder.endRecord();
                depth--;
                continue;
            }
            if (depth == 0) {
                throw new VCardException("Property outside a record: " + line);
            }

            builder.startProperty();
            if (params[0].indexOf('.') > 0) {
                builder.propertyGroup(params[0].substring(0, params[0].indexOf('.')));
            }
            builder.propertyName(name);
            String valueCharset = charset;
            boolean quotedPrintable = false;
            for (int i = 1; i < params.length; i++) {
                int eq = params[i].indexOf('=');
                String type = eq < 0 ? null : params[i].substring(0, eq).trim().toUpperCase();
                String values = params[i].substring(eq + 1).trim();
                for (String paramValue : values.split(outsideQuotes(','))) {
                    builder.propertyParamType(type);
                    builder.propertyParamValue(paramValue.replace("\"", ""));
                }
                if (values.equalsIgnoreCase("QUOTED-PRINTABLE")) {
                    quotedPrintable = true;
                } else if ("CHARSET".equals(type)) {
                    valueCharset = values;
                }
            }
            if (quotedPrintable) {
                value = decodeQuotedPrintable(value, valueCharset);
            }
            builder.propertyValues(split(value));
            builder.endProperty();
        }
        if (depth != 0) {
            throw new VCardException("Record not closed");
        }
        builder.end();
        return true;
    }

    /**
     * Logical lines: a line that starts with a space or tab goes on the one before it, less that
     * character; a quoted-printable line that ends in '=' takes the next line in place of the '='.
     * Blank lines are dropped.
     */
    private List<String> unfold(String data) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new StringReader(data));
        String line;
        boolean softBreak = false;
        while ((line = reader.readLine()) != null) {
            int last = lines.size() - 1;
            if (softBreak) {
                lines.set(last, lines.get(last).substring(0, lines.get(last).length() - 1) + line);
            } else if (last >= 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
                lines.set(last, lines.get(last) + line.substring(1));
            } else if (line.trim().length() > 0) {
                lines.add(line);
            } else {
                continue;
            }
            String current = lines.get(lines.size() - 1);
            int colon = current.indexOf(':');
            softBreak = current.endsWith("=") && colon > 0
                    && current.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
        }
        return lines;
    }

    /** A pattern for c where an even number of double quotes follows it, so not inside a quoted value. */
    private static String outsideQuotes(char c) {
        return c + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
    }

    /** The first ':' that is not inside a quoted parameter value, or -1. */
    private static int colonOutsideQuotes(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '"') {
                quoted = !quoted;
            } else if (line.charAt(i) == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    private List<String> split(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                parts.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(sb.toString());
        return parts;
    }

    private String decodeQuotedPrintable(String value, String charset) throws VCardException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=') {
                try {
                    out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                } catch (RuntimeException e) {
                    throw new VCardException("Invalid quoted-printable value: " + value);
                }
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), charset);
    }
}
