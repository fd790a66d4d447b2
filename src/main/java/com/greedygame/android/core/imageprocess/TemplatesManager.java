/*
 * Renders one 600 by 500 PNG per call and writes it to the target file. The ad image is fitted
 * into the top 360 pixels, with the title and the call-to-action centred beneath it. It returns
 * the target on success and null when writing fails, and it recycles the drawing bitmap either
 * way.
 */
package com.greedygame.android.core.imageprocess;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.greedygame.android.commons.utilities.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a mediated ad into a unit image: the ad image on top, the title and the
 * call-to-action text below it, on a white background.
 */
public class TemplatesManager {
    private static final String TAG = "TmplMngr";

    private static final int WIDTH = 600;
    private static final int HEIGHT = 500;
    private static final int IMAGE_HEIGHT = 360;

    public File draw(File target, String title, Bitmap image, String cta) {
        target.getParentFile().mkdirs();
        Bitmap template = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(template);
        canvas.drawColor(Color.WHITE);

        // The image is scaled to fit the upper part, keeping its aspect ratio, and centred.
        float scale = Math.min((float) WIDTH / image.getWidth(), (float) IMAGE_HEIGHT / image.getHeight());
        // Worked example: a 1200x600 image gives scale = min(600/1200, 360/600) = 0.5, so it is
        // drawn at 600x300 with left 0 and top 30.
        float imageWidth = image.getWidth() * scale;
        float imageHeight = image.getHeight() * scale;
        float left = (WIDTH - imageWidth) / 2;
        float top = (IMAGE_HEIGHT - imageHeight) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(image, null, new RectF(left, top, left + imageWidth, top + imageHeight), paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        // Text baselines sit 55 and 115 pixels below the image area, at y 415 and 475, both inside
        // the 500-pixel height.
        canvas.drawText(title, WIDTH / 2f, IMAGE_HEIGHT + 55, paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(30);
        canvas.drawText(cta, WIDTH / 2f, IMAGE_HEIGHT + 115, paint);

        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                template.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return target;
        } catch (IOException e) {
            Logger.e(TAG, "[ERROR] Could not write the template to " + target + ": " + e.getMessage());
            return null;
        } finally {
            // Recycling in finally frees the template's pixels even when the write fails; the
            // caller's image bitmap is left untouched.
            template.recycle();
        }
    }
}
