package com.elvatec.chatfind.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image down so its longer side is at most the target size
 * in pixels, keeping its proportions. Smaller images are left as they are.
 */
public class ResizeImageTransformation implements Transformation {

    private final int mTargetSize;

    public ResizeImageTransformation(int targetSize) {
        this.mTargetSize = targetSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= mTargetSize && height <= mTargetSize) {
            return source;
        }
        // Example: a 4000x3000 image with a target of 1000 gives a scale of 0.25, which makes it
        // 1000x750.
        float scale = (float) mTargetSize / Math.max(width, height);
        // Rounding can give 0 for a very thin image. At least 1 pixel is kept, because
        // createScaledBitmap rejects a size of 0.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The key includes the size, so Picasso caches each target size separately.
        return "resize_" + mTargetSize;
    }
}
