/*
 * Abstract Volley POST request that sends a SOAP XML body built by a subclass and parses the XML
 * reply into a typed response. The constructor captures the gym credentials and the parameter,
 * which getBody later passes to buildSoapMessage, while getHeaders adds the operation name from
 * getSoapAction. parseNetworkResponse decodes the reply, extracts the object with the subclass
 * parser, and throwExceptionIfError turns a null result or an error code into a ParseError. Once
 * the request is canceled, neither success nor error is delivered. execute hands the request to
 * the shared data service.
 */
package com.weldaza.fma.server;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weldaza.fma.Application;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;
import com.galrelor.connect.utils.ApiCallUtils;
import com.galrelor.data.services.http.MBRequest;
import com.galrelor.data.services.http.services.MbDataService;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import timber.log.Timber;

public abstract class SOAPServerRequestAbstract<P, R extends BaseMindBodyResponse> extends MBRequest<R> {

    protected static final String SOAP_ADD_USER_HEADER = "AddUser";

    private static final String SOAP_ACTION_HEADER = "SOAPAction";
    /**
     * Timeout applied by the constructor's retry policy.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final int TIMEOUT_MS_DEV = 60000;

    /**
     * Success callback, replaceable through setListener; when null, deliverResponse drops the
     * parsed result.
     */
    private Response.Listener<R> listener;
    /**
     * Captured once at construction and reused by every getBody call.
     */
    protected GymCredentials gymCredentials;
    private P param;

    /**
     * When true, any response whose isSuccess is false fails the request; left false, only a null
     * parse or error code 9999 fails it.
     */
    private boolean throwExceptionIfNoSuccess;

    public SOAPServerRequestAbstract(String urlPartial, P param, Response.ErrorListener errorListener, Response.Listener<R> successListener) {
        // The URL is the SOAP endpoint base followed by the subclass's partial path, and the
        // method is always POST.
        super(Method.POST, ApiCallUtils.getEndpoint().soap + urlPartial, errorListener);
        listener = successListener;
        throwExceptionIfNoSuccess = false;

        gymCredentials = Application.getInstance().getGymContact();

        this.param = param;

        // TIMEOUT_MS_DEV is declared but this constructor always uses the 30000 ms value.
        // no retries
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * @return a map of headers to be sent with the SOAP request
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = ApiCallUtils.getBaseHeadersWithToken();
        // The SOAPAction header tells the server which operation the body targets, following the
        // SOAP convention.
        headers.put(SOAP_ACTION_HEADER, getSoapAction());
        ApiCallUtils.attachExternalAllowanceHeader(headers);
        // only header names are logged, values may hold the token
        Timber.d("Request Headers = \n%1$s", headers.keySet());
        return headers;
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        // The body is rebuilt from the subclass on every call, including when parseNetworkError
        // logs it.
        String body = buildSoapMessage(gymCredentials, param);

        if (body != null) {
            try {
                return body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // fall back to the default body
            }
        }

        // Reached when the subclass returns null or UTF-8 encoding fails.
        return super.getBody();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        try {
            String request = new String(getBody(), "UTF-8");
            Timber.d("SOAP Request = \n %1$s", request);
        } catch (AuthFailureError | UnsupportedEncodingException e) {
            // the request body is only logged
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Response<R> parseNetworkResponse(NetworkResponse response) {
        Timber.d(toString());

        // Marked done before parsing, so the flag is set even when parsing fails.
        isDone = true;
        try {
            // Decodes the bytes with the charset named in the response headers.
            String responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Timber.d("Response = \n%1$s", responseString);
            Reader responseReader = new StringReader(responseString);

            BaseMindBodyResponseParser<R> xmlParser = getXmlParser();
            R parsedObject = XmlDataExtractor.extract(responseReader, xmlParser.getBaseTag(), xmlParser);
            throwExceptionIfError(parsedObject);

            return Response.success(parsedObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (ApplicationException e) {
            // The ApplicationException error code is parsed as an integer and becomes the status
            // code of a rebuilt response that keeps the original data and headers.
            response = new NetworkResponse(Integer.parseInt(e.getErrorCode()), response.data,
                    response.headers, response.notModified);
            return Response.error(new ParseError(response));
        } catch (Exception e) {
            // Any other failure, such as a parser exception, becomes a ParseError wrapping the
            // cause.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public void deliverError(VolleyError error) {
        if (!isCanceled()) {
            super.deliverError(error);
        }
    }

    @Override
    protected void deliverResponse(R response) {
        if (listener != null && !isCanceled()) {
            listener.onResponse(response);
        }
    }

    private void throwExceptionIfError(BaseMindBodyResponse response) throws ApplicationException {
        boolean errorInResponse = false;
        String resultErrorCode = null;
        String message = null;

        // A null parse result gets a fixed error code and message.
        if (response == null) {
            errorInResponse = true;
            resultErrorCode = "MindBody.UnexpectedServerResponse";
            message = "Unexpected server response";
        } else if (throwExceptionIfNoSuccess && !response.isSuccess() || "9999".equals(response.getErrorCode())) {
            errorInResponse = true;
            resultErrorCode = response.getErrorCode();
            message = response.getMessage();
        }

        if (errorInResponse) {
            throw new ApplicationException(String.format("Error in response for action = %1$s",
                    getSoapAction()), resultErrorCode,
                    message);
        }
    }

    /**
     * Used both as the SOAPAction header value and inside error messages.
     */
    protected abstract String getSoapAction();

    /**
     * Returns the XML envelope to send; returning null makes getBody fall back to the default
     * body.
     */
    protected abstract String buildSoapMessage(GymCredentials gymCredentials, P param);

    /**
     * Supplies the base tag the extractor starts from as well as the parser that builds the
     * response.
     */
    protected abstract BaseMindBodyResponseParser<R> getXmlParser();

    /**
     * Read when the response is parsed, so it must be set before the reply arrives.
     */
    protected void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

    public void execute() {
        // Hands this request, together with the application instance, to the shared data service's
        // wrapRequest.
        MbDataService.getServiceInstance().wrapRequest(this, Application.getInstance());
    }

    /**
     * Passing null silences success delivery.
     */
    public void setListener(Response.Listener<R> listener) {
        this.listener = listener;
    }
}
