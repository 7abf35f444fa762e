/*
 * Builds SOAP request text by string concatenation. build wraps a request's fields in the
 * envelope, an action element in NAMESPACE and a SourceCredentials block. element, both list
 * overloads and dateTime produce those fields. Values passed through element are escaped, but the
 * fields string given to build and all element names go in as written.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.GymCredentials;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the SOAP messages of the booking server's services.
 */
public class SoapEnvelope {

    public static final String NAMESPACE = "urn:fma:booking";
    public static final String SITE_SERVICE = "SiteService";
    public static final String STAFF_SERVICE = "StaffService";
    public static final String CLASS_SERVICE = "ClassService";
    public static final String CLIENT_SERVICE = "ClientService";
    /** Dates and times in the studio's local time, as the services write and read them. */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public static String soapAction(String action) {
        // For example GetStaff gives urn:fma:booking/GetStaff, which the request classes return as
        // their SOAP action.
        return NAMESPACE + "/" + action;
    }

    /**
     * @param fields the request's own elements, after the source credentials
     */
    public static String build(String action, GymCredentials credentials, String fields) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + action + " xmlns=\"" + NAMESPACE + "\"><Request>"
                + "<SourceCredentials>" + element("SourceName", credentials.getSourceName())
                + element("Password", credentials.getPassword())
                + "<SiteIDs>" + element("int", String.valueOf(credentials.getSiteId())) + "</SiteIDs></SourceCredentials>"
                + fields
                + "</Request></" + action + "></soap:Body></soap:Envelope>";
    }

    public static String element(String name, String value) {
        return "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    public static String list(String name, String itemName, String... values) {
        StringBuilder list = new StringBuilder("<" + name + ">");
        for (String value : values) {
            list.append(element(itemName, value));
        }
        return list.append("</").append(name).append(">").toString();
    }

    /**
     * For example ProgramIDs with 3 and 7 gives <ProgramIDs><int>3</int><int>7</int></ProgramIDs>;
     * an empty array gives only the opening and closing tags.
     */
    public static String list(String name, int[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = String.valueOf(values[i]);
        }
        return list(name, "int", texts);
    }

    /**
     * @return the date and time in the studio's local time, e.g. 2026-12-18T00:00:00
     */
    public static String dateTime(Date date) {
        // A new formatter per call means no SimpleDateFormat is shared between threads; it formats
        // in the device's default time zone and writes no offset.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    private static String escape(String value) {
        // The ampersand must go first, because replaced last it would turn the &lt; made here into
        // &amp;lt;. A null value throws NullPointerException.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
