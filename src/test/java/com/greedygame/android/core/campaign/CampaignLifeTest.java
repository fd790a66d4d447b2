/*
 * Drives each way a campaign can become unavailable: an empty id, a bad unit type, a failed asset
 * download, a bad partner config, and a failed init request. Each run must leave the listener on
 * unavailable with no path served.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.core.network.VolleyMan;

import adserver.AdServer;

import org.junit.Test;

public class CampaignLifeTest extends SdkTestBase {

    /**
     * Signals accumulate on the one server across calls, so signalCount is the running total and
     * the newest signal is checked. The reason match omits the closing quote, making it a prefix,
     * so "com.android.volley.ClientError" can match a longer reason.
     */
    private void assertUnavailable(String campaign, String reason, int signalCount) {
        start(campaign, options().build());
        assertEquals(campaign, "unavailable", events.get(events.size() - 1));
        assertFalse(sdk.isCampaignAvailable());
        assertEquals("", sdk.getPath("float-1"));
        await(() -> signals("campaign_unavailable").size() == signalCount);
        assertTrue(signals("campaign_unavailable").get(signalCount - 1).body.contains("\"reason\":\"" + reason));
    }

    @Test
    public void everyUnavailablePathEndsInOnUnavailable() throws Exception {
        assertUnavailable(BASIC.replace("\"spring_2\"", "\"\""), "campaign id invalid", 1);
        assertUnavailable(BASIC.replace("\"native\"", "\"banner\""), "assets invalid", 2);
        assertTrue(signals("campaign_unavailable").get(1).body.contains("\"unit_id\":\"native-1\""));
        assertUnavailable(BASIC.replace("native-1.png", "missing.png"), "com.android.volley.ClientError", 3);
        assertTrue(signals("campaign_unavailable").get(2).body.contains("\"unit_id\":\"native-1\""));
        assertUnavailable(BASIC.replace("\"partner\"", "\"other\""), "partner config invalid", 4);
        assertUnavailable(BASIC.replace(BASIC_PARTNER, "{\"name\": \"admob\", \"fill_type\": \"video\"}"),
                "partner config invalid", 5);

        // The init request itself fails.
        AdServer stopped = new AdServer(BASIC, null);
        // Starting and then stopping a server gives a host address that no longer answers, so the
        // init request itself fails.
        System.setProperty(VolleyMan.API_HOST_PROPERTY, stopped.start());
        stopped.stop();
        start(BASIC, options().build());
        assertEquals("unavailable", events.get(events.size() - 1));
    }
}
