/*
 * Sends RequestParams by POST as a UTF-8 JSON body with the given headers, without caching, and
 * hands the string response to the Volley listeners; submit queues it on the shared VolleyMan
 * queue.
 */
package com.greedygame.android.core.network.requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A POST of JSON params with the given headers to the ad server.
 */
class PostRequest extends StringRequest {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";

    final RequestParams mParams;
    private final RequestHeaders mHeaders;

    PostRequest(String url, RequestHeaders headers, RequestParams params,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mHeaders = headers;
        mParams = params;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // The body is serialised only when Volley asks for it, so params set after construction
        // but before sending are included.
        return mParams.toString().getBytes(Charset.forName("utf-8"));
    }

    @Override
    public Map<String, String> getHeaders() {
        // The header map is returned as is, so headers set after construction are also sent.
        return mHeaders;
    }

    public void submit() {
        VolleyMan.getInstance().addToRequestQueue(this);
    }
}
