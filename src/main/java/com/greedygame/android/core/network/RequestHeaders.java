/*
 * A map of request header names to values, filled through set.
 */
package com.greedygame.android.core.network;

import java.util.HashMap;

public class RequestHeaders extends HashMap<String, String> {

    public void set(String key, String value) {
        put(key, value);
    }
}
