// Stand-in for the frame output of the GL effect pipeline, which no registry serves; see README.
package cn.ezandroid.ezfilter.core.output;

import android.graphics.Bitmap;

public class BitmapOutput {
    /** Receives a captured frame, or null when there is none. */
    public interface BitmapOutputCallback {
        void bitmapOutput(Bitmap bitmap);
    }
}
