/*
 * Collects a corner radius and an oval flag; build then returns a Picasso Transformation that
 * draws the source through a BitmapShader onto a new ARGB_8888 bitmap of the same size. The area
 * outside the rounded or oval shape stays transparent.
 */
package com.bratalor.orderingapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds the corners of a bitmap, or cuts it to an oval.
 */
public class ImageTransformBuilder {

    private float cornerRadius = 0f;
    private boolean oval = false;

    public ImageTransformBuilder cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public ImageTransformBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // Copies the settings into final locals so later builder calls do not change a
        // transformation that is already built.
        final float radius = cornerRadius;
        final boolean isOval = oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // CLAMP repeats the edge pixels, but since the shape fits inside the bitmap only
                // the source's own pixels are drawn.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                Canvas canvas = new Canvas(output);
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    // With the default radius of 0 this draws a plain rectangle, so the result is
                    // an unchanged copy.
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
                // Picasso requires the input to be recycled when a new bitmap is returned.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // Picasso caches results by this key, so it must change whenever radius or oval
                // would change the output; for example, radius 8 without oval gives
                // rounded(radius=8.0, oval=false).
                return "rounded(radius=" + radius + ", oval=" + isOval + ")";
            }
        };
    }
}
