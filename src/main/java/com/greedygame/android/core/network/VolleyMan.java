package com.greedygame.android.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the SDK's one Volley request queue.
 */
public class VolleyMan {

    /**
     * When set, requests to RequestConstants.API_HOST go to this host instead.
     */
    public static final String API_HOST_PROPERTY = "sdk.api.host";

    private RequestQueue mRequestQueue;

    private static class SingletonHelper {
        private static final VolleyMan INSTANCE = new VolleyMan();
    }

    public static VolleyMan getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private VolleyMan() {
    }

    /**
     * Creates the queue on the first call; later calls keep it.
     */
    public synchronized void init(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String host = System.getProperty(API_HOST_PROPERTY);
                    return host == null ? originalUrl : originalUrl.replace(RequestConstants.API_HOST, host);
                }
            }));
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
