/*
 * Turns a GetClassesResult or GetEnrollmentsResult element into a GetClassesResponse: first the
 * total page count, then one MBClass per item under Classes, with its Staff and SessionType built
 * from nested elements. Dates are read with SoapEnvelope's pattern, so requests and responses
 * share one format.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.MBClass;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.server.api.xml.SoapEnvelope;

import org.w3c.dom.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the result of GetClasses or GetEnrollments, which share one shape.
 */
public class GetClassesResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

    private final String baseTag;
    /**
     * SimpleDateFormat is not thread-safe, so one parser must not be used from two threads at
     * once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(SoapEnvelope.DATE_TIME_PATTERN, Locale.US);

    /**
     * @param action GetClasses or GetEnrollments
     */
    public GetClassesResponseParser(String action) {
        baseTag = action + "Result";
    }

    @Override
    public String getBaseTag() {
        return baseTag;
    }

    @Override
    protected GetClassesResponse createResponse() {
        return new GetClassesResponse();
    }

    @Override
    protected void parseResult(Element result, GetClassesResponse response) {
        response.setTotalPageCount(intValue(result, "TotalPageCount"));
        for (Element item : items(result, "Classes")) {
            // A missing Staff or SessionType element leaves null here, and intValue then throws
            // NullPointerException on it.
            Element staff = child(item, "Staff");
            Element type = child(item, "SessionType");
            response.getClasses().add(new MBClass(intValue(item, "ID"), text(item, "Name"),
                    date(text(item, "StartDateTime")), date(text(item, "EndDateTime")),
                    new Staff(intValue(staff, "ID"), text(staff, "FirstName"), text(staff, "LastName")),
                    new SessionType(intValue(type, "ID"), text(type, "Name"), intValue(type, "ProgramID"))));
        }
    }

    private Date date(String text) {
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            // A malformed date aborts the whole page with IllegalArgumentException that wraps the
            // ParseException.
            throw new IllegalArgumentException(e);
        }
    }
}
