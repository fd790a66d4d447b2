/*
 * Follows a crash from sendCrash to the server. sendCrash starts CrashReporterService with an
 * error_info JSON string. The service posts it to /v1.6/signals/sdk/crash, with the identity
 * fields sent as headers and not in the body.
 */
package com.greedygame.android.core.reporting.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.agent.GreedyGameImpl;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class CrashTest extends SdkTestBase {

    @Test
    public void crashIsReportedThroughTheService() throws Exception {
        ShadowApplication app = shadowOf(activity.getApplication());
        new GreedyGameImpl(activity, options().build()).sendCrash(new RuntimeException("boom"), true);
        start(BASIC, options().build());
        sdk.sendCrash((Throwable) null, true);
        sdk.sendCrash("", false);
        // None of the three earlier calls started a service: a crash before init, a null Throwable
        // and an empty message are all dropped.
        assertNull(app.getNextStartedService());

        sdk.sendCrash(new RuntimeException("boom"), true);
        Intent intent = app.getNextStartedService();
        JSONObject info = new JSONObject(intent.getStringExtra("error_info"));
        assertEquals("s-1", info.getString("session_id"));
        assertEquals("1.0.0", info.getString("sdkv"));
        assertEquals("example-game-1", info.getString("game_id"));
        assertEquals("agent", info.getString("source"));
        assertTrue(info.getBoolean("fatal"));
        // The stack trace comes from Log.getStackTraceString, so it names this test's frames.
        assertTrue(info.getString("stack_trace").contains("CrashTest"));

        CrashReporterService service = Robolectric.buildService(CrashReporterService.class, intent).create().get();
        // The service is built with Robolectric and its onHandleIntent is called directly. The
        // await then waits for the service to stop itself after posting.
        service.onHandleIntent(intent);
        await(() -> shadowOf(service).isStoppedBySelf());
        AdServer.Request crash = server.requests("/v1.6/signals/sdk/crash").get(0);
        assertEquals("s-1", crash.headers.get("session_id"));
        assertEquals("example-game-1", crash.headers.get("game_id"));
        JSONObject body = new JSONObject(crash.body);
        assertEquals("java.lang.RuntimeException: boom", body.getString("message"));
        // session_id went into the headers and is absent from the body.
        assertFalse(body.has("session_id"));

        sdk.sendCrash("text", false);
        info = new JSONObject(app.getNextStartedService().getStringExtra("error_info"));
        assertEquals("text", info.getString("message"));
        assertFalse(info.getBoolean("fatal"));

        // An unparsable error_info sends nothing: after a pause the crash request count is still
        // 1.
        service.onHandleIntent(new Intent().putExtra("error_info", "not json"));
        Thread.sleep(200);
        assertEquals(1, server.requests("/crash").size());
    }
}
