/*
 * Exercises GreedyGameImpl.init end to end. A normal init fetches the campaign, caches its unit
 * images and answers path and version queries. A missing ad unit list, a partner enabled without
 * Play services, or activities removed from the manifest each keep the SDK version empty.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.web.GGWebActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class InitTest extends SdkTestBase {

    @Test
    public void initFetchesBasicCampaignAndAnswersQueries() throws Exception {
        // Before init the version query answers an empty string; after a successful init it gives
        // 1.0.0.
        assertEquals("", new GreedyGameImpl(activity, options().build()).getSDKVersion());
        // A unit the game did not ask for is dropped.
        start(BASIC.replace("\"units\": [", "\"units\": [{\"id\": \"other-1\", \"type\": \"float\", "
                + "\"url\": \"{{server}}/assets/ad.png\"}, "), options().build());

        assertEquals(Arrays.asList("found", "available:spring_2"), events);
        assertTrue(sdk.isCampaignAvailable());
        assertEquals("1.0.0", sdk.getSDKVersion());
        assertEquals("basic:", CampaignManager.getInstance().getActivePartnerDetails());
        File folder = new File(activity.getFilesDir(), "greedygame/spring_2");
        assertEquals(new File(folder, "float-1.png").getPath(), sdk.getPath("float-1"));
        assertEquals(new File(folder, "native-1.png").getPath(), sdk.getPath("native-1"));
        // Checks the cached creative's size, 196 bytes, and not just its path.
        assertEquals(196, new File(sdk.getPath("float-1")).length());
        assertEquals("", sdk.getPath("other-1"));
        assertEquals("", sdk.getPath("unknown"));
        // Two asset downloads, one per requested unit, because the dropped other-1 unit is never
        // fetched.
        assertEquals(2, server.requests("/assets/").size());

        JSONObject init = new JSONObject(server.requests("/v1.6/init").get(0).body);
        assertEquals("example-game-1", init.getString("game_id"));
        assertEquals("1.0.0", init.getString("sdk_version"));
        assertEquals("android_native", init.getString("engine"));
        // Units go out in the order the builder added them.
        assertEquals("[\"float-1\",\"native-1\"]", init.getJSONArray("units").toString());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, init.getInt("width"));
        assertTrue(init.getInt("height") > 0 && init.getDouble("density") > 0);
    }

    @Test
    public void initWithoutAdUnitsReportsTheErrorOnce() {
        sdk = new GreedyGameImpl(activity, new AdOptions.Builder().build());
        sdk.setCampaignStateListener(listener);
        sdk.init();
        // A second init must not report the same error again, so one event is expected after both
        // calls.
        sdk.init();
        idle();

        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).endsWith("cannot be initialized without adding AdUnits"));
        assertEquals("", sdk.getSDKVersion());
    }

    @Test
    public void admobWithoutPlayServicesBuildsNothing() {
        sdk = new GreedyGameImpl(activity, options().enableAdmob(true).build());
        sdk.setCampaignStateListener(listener);
        sdk.init();
        idle();

        assertEquals("", sdk.getSDKVersion());
        assertTrue(events.isEmpty());
        // There are no recorded requests at all, not even init, when a partner needs Play services
        // that are not installed. MediationTest installs the package to get past this.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void undeclaredActivitiesAreReportedAsCampaignErrors() {
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, GGFacebookActivity.class));
        sdk = new GreedyGameImpl(activity, options().enableFacebook(true).build());
        sdk.init();
        await(() -> signals("campaign_error").size() == 1);
        assertTrue(signals("campaign_error").get(0).body.contains("GGFacebookActivity not declared in game manifest"));

        // GGFacebookActivity stays removed, but this SDK does not enable that partner, so only the
        // missing web activity is reported, as the second campaign_error.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, GGWebActivity.class));
        sdk = new GreedyGameImpl(activity, options().build());
        sdk.init();
        await(() -> signals("campaign_error").size() == 2);
        assertTrue(signals("campaign_error").get(1).body.contains(
                GGWebActivity.class.getName() + ",not declared in Game Manifest"));
        assertEquals("", sdk.getSDKVersion());
        // Neither SDK sent an init request, because each activity check stopped it first.
        assertTrue(server.requests("/v1.6/init").isEmpty());
    }
}
