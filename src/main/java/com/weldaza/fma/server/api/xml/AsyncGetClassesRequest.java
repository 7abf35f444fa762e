/*
 * Builds one paged request to the class service for GetClasses or GetEnrollments, chosen by the
 * action string, which also names the SOAP action and the result element the parser reads. The
 * start date goes to SOAPServerRequestAbstract as its typed parameter, while the end date, program
 * IDs and page index are kept here. buildSoapMessage writes them after the start date in that
 * order.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetClassesResponseParser;

import java.util.Date;

/**
 * One page of the classes, or enrollments, of the given programs that start in a time range.
 */
public class AsyncGetClassesRequest extends SOAPServerRequestAbstract<Date, GetClassesResponse> {

    public static final String GET_CLASSES = "GetClasses";
    public static final String GET_ENROLLMENTS = "GetEnrollments";
    /**
     * The same item count goes out with every request; together with pageIndex it selects which
     * slice of the time range comes back.
     */
    public static final int PAGE_SIZE = 25;

    private final String action;
    private final Date endDate;
    private final int[] programIDs;
    private final int pageIndex;

    /**
     * @param endDate null for no end
     */
    public AsyncGetClassesRequest(String action, Date startDate, Date endDate, int[] programIDs, int pageIndex,
                                  Response.ErrorListener errorListener, Response.Listener<GetClassesResponse> listener) {
        super(SoapEnvelope.CLASS_SERVICE, startDate, errorListener, listener);
        this.action = action;
        this.endDate = endDate;
        this.programIDs = programIDs;
        this.pageIndex = pageIndex;
    }

    @Override
    protected String getSoapAction() {
        return SoapEnvelope.soapAction(action);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, Date startDate) {
        // A null end date drops the EndDateTime element entirely rather than sending an empty one.
        return SoapEnvelope.build(action, gymCredentials, SoapEnvelope.element("StartDateTime", SoapEnvelope.dateTime(startDate))
                + (endDate == null ? "" : SoapEnvelope.element("EndDateTime", SoapEnvelope.dateTime(endDate)))
                + SoapEnvelope.list("ProgramIDs", programIDs)
                + SoapEnvelope.element("PageSize", String.valueOf(PAGE_SIZE))
                + SoapEnvelope.element("CurrentPageIndex", String.valueOf(pageIndex)));
    }

    @Override
    protected BaseMindBodyResponseParser<GetClassesResponse> getXmlParser() {
        return new GetClassesResponseParser(action);
    }
}
