/*
 * Writes string pairs into a private SharedPreferences file named by the caller. apply() saves
 * asynchronously, and writing an existing key overwrites its value.
 */
package com.greedygame.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {

    private final SharedPreferences mPreferences;

    public SharedPrefHelper(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void add(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
