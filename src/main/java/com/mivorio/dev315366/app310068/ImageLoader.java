/*
 * Loads a drawable resource into an ImageView in two passes: a bounds-only decode reads the image
 * size, calculateInSampleSize picks a power-of-two downscale, and a second decode produces the
 * bitmap. The static maxTextureWidth and maxTextureHeight, when positive, cap the target size;
 * otherwise 1024 is used.
 */
package com.mivorio.dev315366.app310068;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {
    static int maxTextureHeight;
    static int maxTextureWidth;

    /**
     * Doubles the sample size until both scaled dimensions fit the clamped target: a 3000x2000
     * image against 1024x1024 tries 1 (3000 too wide), 2 (1500 too wide), then 4 (750x500 fits)
     * and returns 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int finalWidth, int finalHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        int textureWidth = 1024;
        int textureHeight = 1024;
        // Zero or negative static limits leave the 1024 default in place.
        if (maxTextureWidth > 0) {
            textureWidth = maxTextureWidth;
        }
        if (maxTextureHeight > 0) {
            textureHeight = maxTextureHeight;
        }
        if (finalWidth > textureWidth) {
            finalWidth = textureWidth;
        }
        if (finalHeight > textureHeight) {
            finalHeight = textureHeight;
        }
        if (height > finalHeight || width > finalWidth) {
            while (true) {
                if (height / inSampleSize <= finalHeight && width / inSampleSize <= finalWidth) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void loadResourceInto(ImageView imageView, Resources res, int resId) {
        if (imageView != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight,
            // which the sample-size calculation reads.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
            // Must be cleared before the second decode, or no bitmap would be returned; a null
            // bitmap leaves the view untouched.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
