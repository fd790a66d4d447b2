/*
 * Builds the ad from a JSON object carried in the partner config instead of calling a partner SDK.
 * The "image" URL is fetched through the shared Volley queue, and the decoded bitmap is passed to
 * the base class together with the "title" and "cta" strings. A missing ad object and a failed
 * image fetch both end in onPartnerAdFailed.
 */
package com.greedygame.android.core.mediation.greedygame;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.greedygame.android.core.campaign.PartnerConfig;
import com.greedygame.android.core.imageprocess.TemplatesManager;
import com.greedygame.android.core.mediation.MediatedCampaignPreparedListener;
import com.greedygame.android.core.mediation.MediationBase;
import com.greedygame.android.core.network.VolleyMan;

import org.json.JSONObject;

/**
 * Server side mediation: the ad comes in the partner config, only its image is fetched.
 */
public class GGS2SMediator extends MediationBase {

    public GGS2SMediator(Context context, TemplatesManager templatesManager, PartnerConfig partnerConfig,
                         MediatedCampaignPreparedListener listener) {
        super(context, templatesManager, partnerConfig, listener);
    }

    @Override
    public void loadAd() {
        final JSONObject ad = mPartnerConfig.getAd();
        if (ad == null) {
            onPartnerAdFailed("No ad in the partner config");
            return;
        }
        ImageRequest imageRequest = new ImageRequest(ad.optString("image"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // optString gives an empty string for an absent key, so a missing title or cta
                // draws as empty text rather than failing.
                onPartnerAdLoaded(ad.optString("title"), bitmap, ad.optString("cta"));
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onPartnerAdFailed("Could not fetch the ad image: " + error);
            }
        });
        VolleyMan.getInstance().addToRequestQueue(imageRequest);
    }
}
