/*
 * Thin wrappers over android.util.Log: debug takes the caller's tag, and info always uses
 * GlitchCamera.
 */
package c.app.glitch.util;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "GlitchCamera";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
