// Stand-in for a render (one stage of a chain) of the GL effect pipeline, which no registry
// serves; see README. It renders nothing.
package cn.ezandroid.ezfilter.core;

import android.graphics.Bitmap;

public class GLRender {
    /** Starts the stage when its chain is built; an input overrides it. */
    protected void onBuilt() {
    }

    /** The frame this stage hands to a capture; an input overrides it. */
    protected Bitmap frame() {
        return null;
    }
}
