/*
 * Asks the site service for the session types of a set of programs: the program ID array is the
 * typed parameter, written as a ProgramIDs list of int elements, and GetSessionTypesResponseParser
 * reads the answer.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetSessionTypesResponseParser;

/**
 * The session types of the given programs.
 */
public class AsyncGetSessionTypesRequest extends SOAPServerRequestAbstract<int[], GetSessionTypesResponse> {

    private static final String ACTION = "GetSessionTypes";

    public AsyncGetSessionTypesRequest(int[] programIDs, Response.ErrorListener errorListener, Response.Listener<GetSessionTypesResponse> listener) {
        super(SoapEnvelope.SITE_SERVICE, programIDs, errorListener, listener);
    }

    @Override
    protected String getSoapAction() {
        return SoapEnvelope.soapAction(ACTION);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, int[] programIDs) {
        // An empty ID array still sends an empty ProgramIDs element; a null array throws
        // NullPointerException in SoapEnvelope.list.
        return SoapEnvelope.build(ACTION, gymCredentials, SoapEnvelope.list("ProgramIDs", programIDs));
    }

    @Override
    protected BaseMindBodyResponseParser<GetSessionTypesResponse> getXmlParser() {
        return new GetSessionTypesResponseParser();
    }
}
