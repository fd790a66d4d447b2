/*
 * Background service that takes one crash report per start intent, moves six identifying fields
 * from the JSON into HTTP headers, and queues the rest as the body of a CrashReportRequest. The
 * service is its own listener: when the request succeeds or fails it stops itself with the latest
 * start id recorded in onStartCommand.
 */
package com.greedygame.android.core.reporting.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.greedygame.android.core.network.VolleyMan;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporterService extends IntentService implements CrashReportRequest.CrashRequestListener {

    private static final String TAG = CrashReporterService.class.getSimpleName();

    /**
     * Start id of the latest onStartCommand; the listener callbacks pass it to stopSelf.
     */
    private int mLastStartId;

    public CrashReporterService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, CrashReporterService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.d(TAG, "Sending crash from CrashReporterService");
            String errorInfo = intent.getStringExtra("error_info");
            // The shared Volley wrapper is initialised with the application context before any
            // request is added to its queue.
            VolleyMan.getInstance().init(getApplicationContext());

            // A null or empty extra is logged and dropped; malformed JSON is caught below and also
            // means no request is sent.
            if (!TextUtils.isEmpty(errorInfo)) {
                try {
                    JSONObject crashJson = new JSONObject(errorInfo);
                    // Must run before toString: populateHeaders removes the header keys from
                    // crashJson, so the body no longer holds them.
                    HashMap<String, String> headers = populateHeaders(crashJson);

                    CrashReportRequest crashReportRequest =
                            new CrashReportRequest(crashJson.toString(), headers, this);

                    VolleyMan.getInstance().addToRequestQueue(crashReportRequest);
                    Log.d(TAG, "Crash added to Volley request queue");
                } catch (JSONException e) {
                    Log.d(TAG, "Crash not able to add to Volley Queue");
                }
            } else {
                Log.d(TAG, "[ERROR] No values to be sent for the crash");
            }
        }
    }

    /**
     * A key missing from the JSON still yields a header with an empty string value, e.g. no
     * "advid" gives advid set to "". Removing each key after copying keeps its value only in the
     * headers.
     */
    private HashMap<String, String> populateHeaders(@NonNull JSONObject crashJson) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ai5", crashJson.optString("ai5", ""));
        headers.put("session_id", crashJson.optString("session_id", ""));
        headers.put("sdkv", crashJson.optString("sdkv", ""));
        headers.put("sdkn", crashJson.optString("sdkn", ""));
        headers.put("game_id", crashJson.optString("game_id", ""));
        headers.put("advid", crashJson.optString("advid", ""));

        crashJson.remove("ai5");
        crashJson.remove("session_id");
        crashJson.remove("sdkv");
        crashJson.remove("sdkn");
        crashJson.remove("game_id");
        crashJson.remove("advid");
        return headers;
    }

    /**
     * Either outcome stops the service, unless a later crash has been started since.
     */
    @Override
    public void onSuccess() {
        stopSelf(mLastStartId);
    }

    @Override
    public void onFailure() {
        stopSelf(mLastStartId);
    }
}
