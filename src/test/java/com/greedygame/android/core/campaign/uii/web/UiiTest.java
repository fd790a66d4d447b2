/*
 * Checks showUII. A basic float unit opens GGWebActivity, which loads the campaign's uii.html into
 * a WebView whose JavaScript interface reports impressions. A partner activity opened with no
 * mediated ad finishes at once.
 */
package com.greedygame.android.core.campaign.uii.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.greedygame.android.SdkTestBase;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.mediation.greedygame.GGS2SActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UiiTest extends SdkTestBase {

    @Test
    public void basicUnitOpensItsPageInTheWebActivity() {
        start(BASIC, options().build());
        // native-1 and an unknown unit start no activity; only float-1 does.
        sdk.showUII("native-1");
        sdk.showUII("unknown");
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        sdk.showUII("float-1");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GGWebActivity.class.getName(), intent.getComponent().getClassName());
        GGWebActivity web = Robolectric.buildActivity(GGWebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/assets/uii.html"));

        ((GGWebActivity.UiiInterface) shadowOf(webView).getJavascriptInterface(GGWebActivity.JS_INTERFACE)).impression();
        // The direct impression() call on the registered interface does what the page's script
        // would, and must yield exactly one gg_unit_impression signal.
        await(() -> signals("gg_unit_impression").size() == 1);
        assertEquals(1, signals("gg_unit_impression").size());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void partnerActivityWithoutAdViewCloses() {
        // Asserting that a mediated view exists first shows that the later finish comes from the
        // basic campaign replacing it.
        start(BASIC.replace(BASIC_PARTNER, S2S_PARTNER), options().build());
        assertNotNull(CampaignManager.getInstance().getMediatedAdView());
        // A basic campaign after a mediated one has no partner ad to show.
        start(BASIC, options().build());
        assertTrue(Robolectric.buildActivity(GGS2SActivity.class).setup().get().isFinishing());
    }
}
