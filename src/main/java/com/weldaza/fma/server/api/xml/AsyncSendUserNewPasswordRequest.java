/*
 * Sends SendUserNewPassword to the client service for one client, named by email or user name as
 * byEmail picks. The client string is the typed parameter. The inline parser creates a plain
 * BaseMindBodyResponse, so only Status, ErrorCode and Message are read back.
 */
package com.weldaza.fma.server.api.xml;

import com.android.volley.Response;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;

import org.w3c.dom.Element;

/**
 * Asks the booking server to mail a client a new password.
 */
public class AsyncSendUserNewPasswordRequest extends SOAPServerRequestAbstract<String, BaseMindBodyResponse> {

    private static final String ACTION = "SendUserNewPassword";

    private final boolean byEmail;

    /**
     * @param byEmail whether the client is named by email address rather than by user name
     */
    public AsyncSendUserNewPasswordRequest(String client, boolean byEmail, Response.ErrorListener errorListener, Response.Listener<BaseMindBodyResponse> listener) {
        super(SoapEnvelope.CLIENT_SERVICE, client, errorListener, listener);
        this.byEmail = byEmail;
    }

    @Override
    protected String getSoapAction() {
        return SoapEnvelope.soapAction(ACTION);
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials, String client) {
        // byEmail only changes the element name, UserEmail or Username; the client text is escaped
        // either way.
        return SoapEnvelope.build(ACTION, gymCredentials, SoapEnvelope.element(byEmail ? "UserEmail" : "Username", client));
    }

    @Override
    protected BaseMindBodyResponseParser<BaseMindBodyResponse> getXmlParser() {
        return new BaseMindBodyResponseParser<BaseMindBodyResponse>() {
            @Override
            public String getBaseTag() {
                // Gives SendUserNewPasswordResult as the result element name.
                return ACTION + "Result";
            }

            @Override
            protected BaseMindBodyResponse createResponse() {
                return new BaseMindBodyResponse();
            }

            // Left empty because parse has already read the three status fields, which is all this
            // parser keeps.
            @Override
            protected void parseResult(Element result, BaseMindBodyResponse response) {
            }
        };
    }
}
