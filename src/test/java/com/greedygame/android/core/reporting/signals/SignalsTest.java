/*
 * Checks the signal requests the SDK posts: a campaign signal's path, params and headers, and how
 * SignalsManager.onSignal treats null signals and null data. It also checks that beacon URLs are
 * hit only when a campaign activates, and which calls report gg_unit_impression.
 */
package com.greedygame.android.core.reporting.signals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.network.RequestConstants.Signals;
import com.greedygame.android.core.network.VolleyMan;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.Test;

public class SignalsTest extends SdkTestBase {

    @Test
    public void campaignSignalCarriesItsParamsAndHeaders() throws Exception {
        start(BASIC, options().build());
        await(() -> signals("campaign_available").size() == 1);

        AdServer.Request available = signals("campaign_available").get(0);
        assertEquals("POST", available.method);
        assertEquals("/v1.6/signals/campaign", available.path);
        JSONObject params = new JSONObject(available.body);
        assertEquals("spring_2", params.getString("campaign_id"));
        assertTrue(params.getLong("ts") > 0);
        assertTrue(params.has("time_since_init") && params.has("time_to_download"));
        assertEquals("s-1", available.headers.get("session_id"));
        // The random header carries the same value as session_id here, s-1.
        assertEquals("s-1", available.headers.get("random"));
        assertEquals("example-game-1", available.headers.get("game_id"));
    }

    @Test
    public void signalPathsAndSkippedData() throws Exception {
        // No SDK is started in this test, so VolleyMan is initialised directly for the signals to
        // go out.
        VolleyMan.getInstance().init(activity);
        SignalsManager signalsManager = SignalsManager.getInstance();
        assertFalse(signalsManager.onSignal(null));
        // A null signal returns false. A null SignalData and one with a null value are skipped, so
        // the body has action but no unit_id.
        assertTrue(signalsManager.onSignal(Signals.UII_OPEN, null, new SignalData("unit_id", null),
                new SignalData("action", SignalValue.create("open"))));
        signalsManager.onSignal(Signals.UNIT_CLICK);
        // Two requests are expected: the UII_OPEN post and the UNIT_CLICK post, which is sent with
        // no data.
        await(() -> server.requests().size() == 2);

        AdServer.Request uii = server.requests("/v1.6/signals/uii").get(0);
        assertEquals("open", new JSONObject(uii.body).getString("action"));
        assertFalse(uii.body.contains("unit_id"));
        assertEquals(1, server.requests("/v1.6/signals/unit_click").size());
    }

    @Test
    public void beaconsFireOnActivationOnly() throws Exception {
        start(BASIC, options().build());
        await(() -> server.requests("/beacon/1").size() == 1);
        // Same campaign with an empty beacon list. After its own campaign_available and a pause,
        // the beacon count stays 1, so the first activation's beacon is not fired again.
        start(BASIC.replace("[\"{{server}}/beacon/1\"]", "[]"), options().build());
        await(() -> signals("campaign_available").size() == 2);
        Thread.sleep(300);
        assertEquals(1, server.requests("/beacon/").size());
    }

    @Test
    public void pathOfKnownUnitAndHtmlReportImpressions() {
        start(BASIC, options().build());
        sdk.getPath("unknown");
        // The unknown unit reports nothing; only native-1 yields the first impression.
        sdk.getPath("native-1");
        await(() -> signals("gg_unit_impression").size() == 1);
        assertTrue(signals("gg_unit_impression").get(0).body.contains("\"unit_id\":\"native-1\""));

        // The HTML path adds a second, separate impression.
        CampaignManager.getInstance().impressionViaHtml();
        await(() -> signals("gg_unit_impression").size() == 2);
        assertEquals(2, signals("gg_unit_impression").size());
    }
}
