package com.galrelor.data.services.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrelor.data.services.http.services.MbDataService;
import com.galrelor.domain.Token;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.server.api.json.perkville.PerkvilleJsonRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import booking.BookingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gsonRequestParsesTheBodyAndKeepsTheSearchIdOfAGet() throws Exception {
        GsonRequest<Token> get = new GsonRequest<>(Request.Method.GET, "http://x/searches", Token.class, new HashMap<>(), null, null);
        Map<String, String> headers = Collections.singletonMap("Location", "http://x/searches/42");
        Response<Token> response = get.parseNetworkResponse(new NetworkResponse(200,
                "{\"AccessToken\":\"abc\"}".getBytes(StandardCharsets.UTF_8), headers, false));
        assertEquals("abc", response.result.getAccessToken());
        assertEquals(42, MbDataService.getSearchId());
        assertEquals("application/json", get.getHeaders().get("Content-Type"));

        GsonRequest<Token> post = new GsonRequest<>(Request.Method.POST, "http://x/searches", Token.class, null, null, null);
        post.parseNetworkResponse(new NetworkResponse(200, "{}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Location", "http://x/searches/7"), false));
        assertEquals(42, MbDataService.getSearchId());
    }

    @Test
    public void multipartBodyHoldsTheFileUnderData() throws Exception {
        File file = folder.newFile("signature.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        MultipartPNGRequest request = new MultipartPNGRequest("http://x/upload", file, null, null, null);
        String boundary = request.getBodyContentType().replace("multipart/form-data; boundary=", "");
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Data\"; filename=\"signature.png\""));
        assertTrue(body.endsWith("\r\n\r\n\u0001\u0002\u0003\u0004\r\n--" + boundary + "--\r\n"));
    }

    /** The smallest Perkville call: the JSON object as it came. */
    private static class PerkvilleEcho extends PerkvilleJsonRequest<JSONObject> {
        PerkvilleEcho(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, listener, errorListener, "a", "b");
        }

        static String uri(Map<String, String> params) {
            return buildFullUri("perks/", params);
        }

        @Override
        protected JSONObject parseResponse(JSONObject jsonObject) {
            return jsonObject;
        }
    }

    @Test
    public void perkvilleRequestAuthenticatesAndDeliversAClientError() throws Exception {
        assertEquals(ApplicationConstants.PKV_API_URI + "perks/?q=a+b&", PerkvilleEcho.uri(Collections.singletonMap("q", "a b")));
        assertEquals(ApplicationConstants.PKV_API_URI + "perks/", PerkvilleEcho.uri(null));

        BookingServer server = StandIn.start();
        try {
            AtomicReference<JSONObject> result = new AtomicReference<>();
            AtomicReference<VolleyError> error = new AtomicReference<>();
            PerkvilleEcho request = new PerkvilleEcho("http://127.0.0.1:" + server.getPort() + "/perkville/perks/", result::set, error::set);
            assertEquals("Basic YTpi", request.getHeaders().get("Authorization"));
            request.execute();
            StandIn.await(() -> result.get() != null);
            // the 404 body reaches the listener as a response
            assertEquals("No such resource: /perkville/perks/", result.get().getString("Message"));

            // a 4xx body that is not JSON reaches the error listener
            request.deliverError(new VolleyError(new NetworkResponse(400, "Bad Request".getBytes(StandardCharsets.UTF_8), Collections.emptyMap(), false)));
            assertTrue(error.get() instanceof ParseError);
        } finally {
            server.stop();
        }
    }
}
