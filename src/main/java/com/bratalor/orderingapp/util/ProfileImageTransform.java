/*
 * Cuts the largest centred square out of the source and passes it to an oval ImageTransformBuilder
 * transformation, which turns the square into a circle.
 */
package com.bratalor.orderingapp.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops the profile picture to a centred square and cuts it to a circle.
 */
public class ProfileImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 400x300 source the size is 300 and the offset is (50,0). createBitmap can return
        // the source itself when nothing is cut away, which is why it is compared before
        // recycling.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        if (square != source) {
            source.recycle();
        }
        return new ImageTransformBuilder().oval(true).build().transform(square);
    }

    @Override
    public String key() {
        return "profileCircle";
    }
}
