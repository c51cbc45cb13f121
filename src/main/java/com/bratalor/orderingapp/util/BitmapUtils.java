package com.bratalor.orderingapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Square bound: both width and height are limited to reqSize.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqSize) {

         return decodeSampledBitmap(path,reqSize,reqSize);
    }

    /**
     * Two passes: the first reads only the dimensions and the second decodes downsampled, so the
     * full-size pixels are never allocated. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);
        AppLogger.debug("inSampleSize:"+options.inSampleSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqW, int reqH) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both bounds decodes at full size, with a sample of 1.
        if (height > reqH || width > reqW) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqH);
            final int widthRatio = Math.round((float) width / (float) reqW);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        AppLogger.debug("inSampleSize:"+inSampleSize);

        return inSampleSize;
    }

}
