/*
 * Builds a crash report as a JSONObject and starts CrashReporterService with it as the
 * "error_info" string extra. Both public crash overloads lead into the private one. The Throwable
 * form passes its toString and its Log stack trace, and the String form passes an empty stack
 * trace. The report joins identity keys, the crash fields and any extras, and if building fails no
 * service is started.
 */
package com.greedygame.android.core.reporting.crash;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.SDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builds a crash report and hands it to CrashReporterService to send.
 */
public class CrashReporter {

    private static final String TAG = "CrashRep";
    private final Context mContext;

    public CrashReporter(Context context) {
        mContext = context;
    }

    public void crash(Throwable throwable, boolean isFatal, String source, JSONObject extras) {
        crash(throwable.toString(), Log.getStackTraceString(throwable), isFatal, source, extras);
    }

    public void crash(String message, boolean isFatal, String source, JSONObject extras) {
        crash(message, "", isFatal, source, extras);
    }

    /**
     * Extras are put last, so an extra whose key matches an earlier field replaces it: extras
     * {"source": "x"} make the report's source "x".
     */
    private void crash(String message, String stackTrace, boolean isFatal, String source, JSONObject extras) {
        SDKHelper sdkHelper = SDKHelper.getInstance();
        JSONObject crashJson = new JSONObject();
        try {
            // These six become headers in CrashReporterService.
            crashJson.put("ai5", "");
            crashJson.put("advid", "");
            crashJson.put("session_id", CampaignManager.getInstance().getSessionId());
            crashJson.put("sdkv", sdkHelper.getSDKVersion());
            crashJson.put("sdkn", SDKHelper.gameEngine);
            crashJson.put("game_id", sdkHelper.getGameId());

            crashJson.put("message", message);
            crashJson.put("stack_trace", stackTrace);
            crashJson.put("fatal", isFatal);
            crashJson.put("source", source);
            crashJson.put("time", System.currentTimeMillis());
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    crashJson.put(key, extras.get(key));
                }
            }
        } catch (JSONException e) {
            // Returning here means a report that fails to build is only logged and never reaches
            // the service.
            Log.d(TAG, "[ERROR] Crash report not built: " + e.getMessage());
            return;
        }
        Intent intent = CrashReporterService.getIntent(mContext);
        intent.putExtra("error_info", crashJson.toString());
        mContext.startService(intent);
    }
}
