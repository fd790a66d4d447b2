/*
 * Stacks the ad's image, title and call-to-action button vertically in that order.
 * setAdjustViewBounds lets the image view size itself to the bitmap's aspect ratio instead of
 * leaving empty space around it.
 */
package com.greedygame.android.core.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view of a loaded partner ad: its image, title and call-to-action button.
 */
public class GGAdView extends LinearLayout {

    public GGAdView(Context context, String title, Bitmap image, String cta) {
        super(context);
        setOrientation(VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(image);
        addView(imageView);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);

        Button ctaButton = new Button(context);
        ctaButton.setText(cta);
        addView(ctaButton);
    }
}
