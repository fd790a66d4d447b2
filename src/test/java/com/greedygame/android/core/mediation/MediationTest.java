/*
 * Runs campaigns whose partner is filled by a mediated ad, with Play services installed and all
 * three sdk-fill partners enabled. Each success must report available, still cache the unit image,
 * and open the partner's own activity showing the same mediated ad view that CampaignManager
 * holds. Each failure must end in unavailable with a campaign_unavailable signal: a partner that
 * is not enabled, an empty ad unit id, or an s2s ad image that fails to download.
 */
package com.greedygame.android.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.agent.AdOptions;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.play.PlayHelper;
import com.greedygame.android.core.mediation.admob.GGAdMobActivity;
import com.greedygame.android.core.mediation.facebook.GGFacebookActivity;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;
import com.greedygame.android.core.mediation.mopub.GGMoPubActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class MediationTest extends SdkTestBase {

    private final AdOptions allPartners = options().enableAdmob(true).enableFacebook(true).enableMopub(true).build();

    @Before
    public void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = PlayHelper.MIN_PLAY_SERVICES_VERSION;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /**
     * Swaps the basic partner for one with fill_type sdk and the given ad unit id; an empty id is
     * the invalid-placement case.
     */
    private static String partner(String name, String adUnitId) {
        return BASIC.replace(BASIC_PARTNER,
                "{\"name\": \"" + name + "\", \"fill_type\": \"sdk\", \"ad_unit_id\": \"" + adUnitId + "\"}");
    }

    private void assertMediated(String campaign, Class<? extends Activity> partnerActivity, String partnerDetails) {
        start(campaign, allPartners);
        assertEquals(Arrays.asList("found", "available:spring_2"), events);
        // The expected details depend on the partner: the sdk-fill partners give name:sdk, while
        // the s2s partner gives :s2s.
        assertEquals(partnerDetails, CampaignManager.getInstance().getActivePartnerDetails());
        File unitImage = new File(activity.getFilesDir(), "greedygame/spring_2/native-1.png");
        assertEquals(unitImage.getPath(), sdk.getPath("native-1"));
        assertTrue(unitImage.length() > 0);

        sdk.showUII("float-1");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(partnerActivity.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(partnerActivity, intent).setup().get();
        // assertSame, not equals: the activity must host the very view instance CampaignManager
        // holds, as its first content child.
        assertSame(CampaignManager.getInstance().getMediatedAdView(),
                ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void partnerAdsMakeTheCampaignAvailable() {
        assertMediated(partner("admob", "unit-7"), GGAdMobActivity.class, "admob:sdk");
        assertMediated(partner("facebook", "unit-7"), GGFacebookActivity.class, "facebook:sdk");
        assertMediated(partner("mopub", "unit-7"), GGMoPubActivity.class, "mopub:sdk");
        assertMediated(BASIC.replace(BASIC_PARTNER, S2S_PARTNER), GGS2SActivity.class, ":s2s");
    }

    @Test
    public void failedOrDisabledPartnerMakesTheCampaignUnavailable() {
        // options() enables no partners, so this campaign fails as not enabled; events are exactly
        // [unavailable], with no found before it.
        start(partner("admob", "unit-7"), options().build());
        assertEquals(Arrays.asList("unavailable"), events);
        start(partner("facebook", ""), allPartners);
        assertEquals(Arrays.asList("unavailable"), events);
        start(BASIC.replace(BASIC_PARTNER, S2S_PARTNER.replace("ad.png", "missing.png")), allPartners);
        assertEquals(Arrays.asList("unavailable"), events);
        await(() -> signals("campaign_unavailable").size() == 3);
        assertTrue(signals("campaign_unavailable").get(0).body.contains("Partner not enabled for Monetization"));
        assertTrue(signals("campaign_unavailable").get(1).body.contains("invalid placement id"));
    }
}
