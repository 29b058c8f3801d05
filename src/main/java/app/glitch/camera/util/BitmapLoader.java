/*
 * Decodes an image file in two passes. The first pass reads only the header to get the width, and
 * the second decodes the pixels with a power-of-two sample size chosen from that width.
 */
package app.glitch.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    public BitmapLoader(Context context) {
    }

    // Decodes the file scaled down by a power of two to about reqWidth wide; null when it cannot.
    public Bitmap loadBitmap(String path, int reqWidth) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The size doubles while the next halving still leaves at least reqWidth. For a 4000-wide
        // file and a reqWidth of 1080, it stops at 2 and the result is 2000 pixels wide.
        while (options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
