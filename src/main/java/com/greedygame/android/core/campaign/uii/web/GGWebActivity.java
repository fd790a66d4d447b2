/*
 * Loads the URL passed in EXTRA_URL into a full-screen WebView with JavaScript enabled, and
 * exposes a bridge object named GGUii so the page's script can report an impression to
 * CampaignManager.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.greedygame.android.core.campaign.CampaignManager;

/**
 * Shows a unit's UII page. The page reports its impression by calling GGUii.impression().
 */
public class GGWebActivity extends Activity {

    public static final String EXTRA_URL = "uii_url";
    static final String JS_INTERFACE = "GGUii";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadUrl so the object is already present when the page's
        // scripts first run.
        webView.addJavascriptInterface(new UiiInterface(), JS_INTERFACE);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        setContentView(webView);
    }

    static class UiiInterface {
        @JavascriptInterface
        public void impression() {
            CampaignManager.getInstance().impressionViaHtml();
        }
    }
}
