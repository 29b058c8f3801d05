package app.glitch.camera.util;

import android.content.Context;

import app.glitch.camera.model.FilterItem;
import b.a.a.b.c_2;

import java.util.ArrayList;
import java.util.List;

public class EffectProvider {
    // One effect per entry of the matching list, so that position i in the list is effect i.
    public static List<c_2> getGlitchEffects(Context context) {
        return getEffects(AppUtils.getGlitchItems(context));
    }

    public static List<c_2> getFilterEffects(Context context) {
        return getEffects(AppUtils.getFilterItems(context));
    }

    private static List<c_2> getEffects(List<FilterItem> items) {
        List<c_2> effects = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            effects.add(new c_2());
        }
        return effects;
    }
}
