// Stand-in for a render (one stage of a chain) of the GL effect pipeline, which no registry
// serves; see README. It renders nothing.
package b.a.a.b;

import android.graphics.Bitmap;

public class d_2 {
    /** Starts the stage when its chain is built; an input overrides it. */
    protected void start() {
    }

    /** The frame this stage hands to a capture; an input overrides it. */
    protected Bitmap frame() {
        return null;
    }
}
