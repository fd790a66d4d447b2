/*
 * Shows that a shown float view holds the active campaign in place. Only a float-type unit adds a
 * clickable image to the activity's content, and a click sends unit_click and opens GGWebActivity.
 * While a float is shown, a refreshed campaign, and later a failed one, is held back until the
 * float is removed.
 */
package com.greedygame.android.core.campaign.floatunit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.RefreshManager;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class FloatUnitTest extends SdkTestBase {

    @Test
    public void shownFloatHoldsTheCampaignUntilRemoved() throws Exception {
        start(BASIC, options().build());
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // native-1 is not a float unit and unknown is not in the campaign, so neither adds a view.
        sdk.showFloat(activity, "native-1");
        sdk.showFloat(activity, "unknown");
        assertEquals(before, content.getChildCount());

        sdk.showFloat(activity, "float-1");
        assertEquals(before + 1, content.getChildCount());
        ImageView floatView = (ImageView) content.getChildAt(before);
        assertNotNull(floatView.getDrawable());
        floatView.performClick();
        await(() -> signals("unit_click").size() == 1);
        assertTrue(signals("unit_click").get(0).body.contains("\"unit_id\":\"float-1\""));
        assertEquals(GGWebActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A refreshed campaign waits while the float is shown.
        server.setCampaign(BASIC.replace("spring_2", "spring_3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshManager.MIN_REFRESH_INTERVAL_MS));
        events.clear();
        sdk.startEventRefresh();
        // Four asset requests mean both creatives of spring_3 were fetched after the first two.
        // The sleep and idle give any pending activation time to run, so its absence is
        // meaningful.
        await(() -> server.requests("/assets/").size() == 4);
        Thread.sleep(300);
        idle();
        assertEquals(Collections.singletonList("found"), events);
        assertEquals("spring_2", CampaignManager.getInstance().getActiveCampaignId());

        // Removing the float releases the held campaign, which then reports available:spring_3.
        sdk.removeFloat("float-1");
        assertEquals(before, content.getChildCount());
        awaitOutcome();
        assertEquals(Arrays.asList("found", "available:spring_3"), events);

        sdk.showFloat(activity, "float-1");
        // Showing the same unit twice adds one view, not two.
        sdk.showFloat(activity, "float-1");
        assertEquals(before + 1, content.getChildCount());
        sdk.removeAllFloat();
        assertEquals(before, content.getChildCount());

        // Download failures wait too, however many the session reports.
        sdk.showFloat(activity, "float-1");
        server.setCampaign(BASIC.replace("spring_2", "spring_4").replace("native-1.png", "missing.png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshManager.MIN_REFRESH_INTERVAL_MS));
        events.clear();
        sdk.startEventRefresh();
        await(() -> server.requests("/assets/").size() == 6);
        Thread.sleep(300);
        idle();
        CampaignManager manager = CampaignManager.getInstance();
        // Reports a second asset failure for the session under download. The outcome must still
        // wait for the float and be reported only once.
        manager.onAssetsCacheFailed(manager.getCampaignUnderDownload().getSessionId(), "", "second");
        idle();
        assertEquals(Collections.singletonList("found"), events);
        assertEquals("spring_3", manager.getActiveCampaignId());
        sdk.removeFloat("float-1");
        awaitOutcome();
        // The held failure ends in a single unavailable once the float is removed.
        assertEquals(Arrays.asList("found", "unavailable"), events);
    }
}
