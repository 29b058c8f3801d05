/*
 * Builds effect lists from string array resources, one FilterItem per string in resource order. It
 * also hands saved file paths to the media scanner.
 */
package app.glitch.camera.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import app.glitch.camera.model.FilterItem;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    // Entry 0 of each list is "None", which the screens treat as no effect.
    public static List<FilterItem> getGlitchItems(Context context) {
        return getItems(context, R.array.glitch_effects);
    }

    public static List<FilterItem> getFilterItems(Context context) {
        return getItems(context, R.array.filter_effects);
    }

    /**
     * Each call returns a new list of new, unselected items, so a selection made on one list never
     * shows in another.
     */
    private static List<FilterItem> getItems(Context context, int arrayId) {
        List<FilterItem> items = new ArrayList<>();
        for (String name : context.getResources().getStringArray(arrayId)) {
            items.add(new FilterItem(name));
        }
        return items;
    }

    public static void scanFiles(Context context, String[] paths) {
        // With null MIME types the scanner infers the types itself. The null callback means the
        // call returns without waiting for the scan.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
