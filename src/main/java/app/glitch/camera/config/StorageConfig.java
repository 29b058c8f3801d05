/*
 * Holds the external storage root path, read once when the class loads.
 */
package app.glitch.camera.config;

import android.os.Environment;

public class StorageConfig {
    // The folder under which GlitchVideoEffects/Photo and GlitchVideoEffects/Video are written.
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
