/*
 * Picks a camera size in one pass over the preview sizes, keeping the largest allowed area.
 */
package c.app.glitch.util;

import android.hardware.Camera;

import java.util.List;

public class CameraSizes {
    // The largest preview size that is also a video size; a null video list means the preview
    // sizes serve for video. Null when there is none.
    public static Camera.Size findBestSize(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes) {
        Camera.Size best = null;
        for (Camera.Size size : previewSizes) {
            if ((videoSizes == null || videoSizes.contains(size))
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
