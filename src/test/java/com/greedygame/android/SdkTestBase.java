/*
 * Shared Robolectric base for end-to-end SDK tests. Each test gets a fresh AdServer serving the
 * example campaign and assets, with the SDK's API host pointed at it, plus a real Activity. Tests
 * start the SDK through start, which records every CampaignStateListener callback into events.
 * They then poll with await and idle, which drive the main looper while work on other threads
 * runs. Request checks go through the server's recorded requests, and signals filters signal posts
 * by status.
 */
package com.greedygame.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.network.VolleyMan;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as a game does, against the stand-in ad server serving the example's campaign.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Read from a path relative to the working directory. Tests derive variants with
     * String.replace, so a replaced substring such as BASIC_PARTNER must appear verbatim in the
     * file.
     */
    protected static final String BASIC = read("example/campaign.json");
    protected static final String BASIC_PARTNER = "{\"name\": \"basic\"}";
    protected static final String S2S_PARTNER = "{\"name\": \"direct\", \"fill_type\": \"s2s\", \"ad\": "
            + "{\"title\": \"Spring\", \"image\": \"{{server}}/assets/ad.png\", \"cta\": \"Play\"}}";

    protected AdServer server;
    protected Activity activity;
    protected GreedyGameImpl sdk;
    /**
     * Copy-on-write, so the test thread can iterate it while listener callbacks append.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected final CampaignStateListener listener = new CampaignStateListener() {
        @Override
        public void onFound() {
            events.add("found");
        }

        @Override
        public void onAvailable(String campaignId) {
            events.add("available:" + campaignId);
        }

        @Override
        public void onUnavailable() {
            events.add("unavailable");
        }

        @Override
        public void onError(String error) {
            events.add("error:" + error);
        }
    };

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new AdServer(BASIC, new File("example/assets"));
        // Setting the SDK's host property to the started server's address routes SDK requests to
        // this server.
        System.setProperty(VolleyMan.API_HOST_PROPERTY, server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static AdOptions.Builder options() {
        return new AdOptions.Builder().addUnitId("float-1").addUnitId("native-1");
    }

    /**
     * Starts the SDK with the given campaign and waits for its outcome.
     */
    protected GreedyGameImpl start(String campaign, AdOptions adOptions) {
        server.setCampaign(campaign);
        events.clear();
        sdk = new GreedyGameImpl(activity, adOptions);
        sdk.setCampaignStateListener(listener);
        sdk.init();
        awaitOutcome();
        return sdk;
    }

    /**
     * Waits until the listener hears that a campaign is available or unavailable, or an error.
     */
    protected void awaitOutcome() {
        // "found" alone is not an outcome. The wait ends once the last event is available,
        // unavailable or an error, e.g. [found, available:spring_2].
        await(() -> !events.isEmpty() && !events.get(events.size() - 1).equals("found"));
    }

    protected static void await(BooleanSupplier condition) {
        // On timeout the loop simply returns after about 10 seconds, so a missed condition shows
        // up in the caller's assertions.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
        }
    }

    protected static void idle() {
        // Runs queued main-looper tasks, then sleeps 10 ms so work on other threads can advance
        // before the next poll.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The signal requests the server received with this status.
     */
    protected List<AdServer.Request> signals(String status) {
        List<AdServer.Request> found = new ArrayList<>();
        for (AdServer.Request request : server.requests("/v1.6/signals/")) {
            // Matches only the compact form "status":"x", with no space after the colon.
            if (request.body.contains("\"status\":\"" + status + "\"")) {
                found.add(request);
            }
        }
        return found;
    }
}
