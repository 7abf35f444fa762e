/*
 * Requests the studio's info from the site service with the GetGymInfo action. It takes no
 * parameter, so the typed parameter is null and the message holds only the source credentials.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetGymInfoResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.GetGymInfoResponseParser;

/**
 * The studio's contact, settings and schedule tabs.
 */
public class AsyncGetGymInfoRequest extends SOAPServerRequestAbstract<Void, GetGymInfoResponse> {

    private static final String ACTION = "GetGymInfo";

    public AsyncGetGymInfoRequest(Response.ErrorListener errorListener, Response.Listener<GetGymInfoResponse> listener) {
        super(SoapEnvelope.SITE_SERVICE, null, errorListener, listener);
        // Of the requests in this package, only this one turns on setThrowExceptionIfNoSuccess.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected String getSoapAction() {
        return SoapEnvelope.soapAction(ACTION);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, Void param) {
        // An empty fields string leaves the Request element with nothing but SourceCredentials.
        return SoapEnvelope.build(ACTION, gymCredentials, "");
    }

    @Override
    protected BaseMindBodyResponseParser<GetGymInfoResponse> getXmlParser() {
        return new GetGymInfoResponseParser();
    }
}
