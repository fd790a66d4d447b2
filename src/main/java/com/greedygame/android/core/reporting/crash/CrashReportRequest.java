/*
 * Wraps a crash report JSON string as a Volley POST request with a JSON content type,
 * caller-supplied headers and a fixed retry policy, and turns Volley's outcome into one callback.
 * A successful response of any body reaches deliverResponse, which calls onSuccess; a Volley error
 * reaches onFailure through the error listener given to the superclass.
 */
package com.greedygame.android.core.reporting.crash;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;

/**
 * A request class to be posted to Volley that contains the JSON data to be sent to the crash reporting API
 */
class CrashReportRequest extends Request<byte[]> {

    private static final String ERROR_REPORTING_URL = "https://api.sdk-vendor.example/v1.6/signals/sdk/crash";
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final String mErrorData;

    private final HashMap<String, String> mHeaders;

    /**
     * Volley adds timeout × 1.2 to the timeout after each retry, so the first 30 000 ms becomes 66
     * 000 ms on the first retry; at most 3 retries follow the first attempt.
     */
    private static final int VOLLEY_REQ_EXPIRY_MS = 30 * 1000;
    private static final int VOLLEY_RETRY_ATTEMPTS = 3;
    private static final float VOLLEY_INCREMENT_FACTOR = 1.2f;


    private Request.Priority mPriority = Request.Priority.NORMAL;

    private CrashRequestListener mCrashRequestListener;

    /**
     * A finished request triggers at most one of these: onSuccess from deliverResponse or
     * onFailure from the error listener.
     */
    interface CrashRequestListener {
        void onSuccess();
        void onFailure();
    }

    CrashReportRequest(String errorJson, final HashMap<String, String> headers, final CrashRequestListener crashRequestListener) {
        // The error listener has to be passed to the superclass constructor before any field is
        // set, so it captures the constructor parameter rather than mCrashRequestListener.
        super(Method.POST, ERROR_REPORTING_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                crashRequestListener.onFailure();
            }
        });


        this.mErrorData = errorJson;

        setRetryPolicy(new DefaultRetryPolicy(VOLLEY_REQ_EXPIRY_MS, VOLLEY_RETRY_ATTEMPTS, VOLLEY_INCREMENT_FACTOR));
        // Caching is off so that each crash POST goes to the network.
        setShouldCache(false);

        this.mHeaders = headers;
        mCrashRequestListener = crashRequestListener;
    }

    @Override
    public String getBodyContentType() {
        return getMethod() == Method.POST ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mErrorData.getBytes();
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    /**
     * The body is kept only to fill Volley's typed response; deliverResponse ignores it.
     */
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mCrashRequestListener.onSuccess();
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    /**
     * Older Volley hook for POST bodies; it reuses getBody and falls back to an empty body if that
     * throws AuthFailureError.
     */
    @Override
    public byte[] getPostBody() {
        byte[] ret;

        try {
            ret = getBody();
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
            ret = "".getBytes();
        }

        return ret;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }
}
