/*
 * Checks startEventRefresh. It sends nothing before init and ignores calls made within the minimum
 * refresh interval. After that interval it fetches, activates and caches a new campaign and
 * deletes the old campaign's folder.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.agent.GreedyGameImpl;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

public class RefreshTest extends SdkTestBase {

    @Test
    public void refreshBeforeInitSendsNothing() {
        new GreedyGameImpl(activity, options().build()).startEventRefresh();
        idle();
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void refreshWaitsForTheIntervalThenReplacesTheCampaign() {
        start(BASIC, options().build());
        File oldFolder = new File(activity.getFilesDir(), "greedygame/spring_2");
        assertTrue(oldFolder.isDirectory());

        server.setCampaign(BASIC.replace("spring_2", "spring_3"));
        sdk.startEventRefresh();
        // The looper clock has not been advanced, so the interval has not passed: no second init
        // request is sent and spring_2 stays active.
        idle();
        assertEquals(1, server.requests("/v1.6/init").size());
        assertEquals("spring_2", CampaignManager.getInstance().getActiveCampaignId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshManager.MIN_REFRESH_INTERVAL_MS));
        events.clear();
        // Two back-to-back calls after the interval still give one init request: the count goes
        // from 1 to 2, not 3.
        sdk.startEventRefresh();
        sdk.startEventRefresh();
        awaitOutcome();
        assertEquals(Arrays.asList("found", "available:spring_3"), events);
        assertEquals(2, server.requests("/v1.6/init").size());

        // The same creatives are downloaded again for the new campaign, and the old one is cleared.
        File path = new File(sdk.getPath("float-1"));
        assertEquals(new File(activity.getFilesDir(), "greedygame/spring_3/float-1.png"), path);
        // The old folder is removed asynchronously, so the test polls for that before asserting.
        await(() -> !oldFolder.exists());
        assertFalse(oldFolder.exists());
        assertTrue(path.isFile());
    }
}
