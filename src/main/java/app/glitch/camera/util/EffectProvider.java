/*
 * Builds the lists of effect renders, sized from the glitch and filter name arrays, with new
 * FilterRender objects on every call.
 */
package app.glitch.camera.util;

import android.content.Context;

import app.glitch.camera.model.FilterItem;
import cn.ezandroid.ezfilter.core.FilterRender;

import java.util.ArrayList;
import java.util.List;

public class EffectProvider {
    // One effect per entry of the matching list, so that position i in the list is effect i.
    public static List<FilterRender> getGlitchEffects(Context context) {
        return getEffects(AppUtils.getGlitchItems(context));
    }

    public static List<FilterRender> getFilterEffects(Context context) {
        return getEffects(AppUtils.getFilterItems(context));
    }

    private static List<FilterRender> getEffects(List<FilterItem> items) {
        List<FilterRender> effects = new ArrayList<>();
        // Two calls never share an instance. Code that compares renders by identity, as the tests
        // do with assertSame, must take them from the same list.
        for (int i = 0; i < items.size(); i++) {
            effects.add(new FilterRender());
        }
        return effects;
    }
}
