// Stand-in for a running chain of the GL effect pipeline, which no registry serves; see README.
// It keeps its renders in order (input first, recorder last) and hands out the input's frame.
package b.a.a.b;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import b.a.a.e.a.k;

public class g {
    /** Receives a captured frame, or null when there is none. */
    public interface a_2 {
        void a(Bitmap bitmap);
    }

    private final List<d_2> renders = new ArrayList<>();

    public g(d_2 input, List<d_2> effects, k recorder) {
        renders.add(input);
        renders.addAll(effects);
        if (recorder != null) {
            renders.add(recorder);
        }
        input.start();
    }

    public List<d_2> g() {
        return new ArrayList<>(renders);
    }

    /** Adds an effect after the others, before the recorder. */
    public void a(c_2 effect) {
        int end = renders.get(renders.size() - 1) instanceof k ? renders.size() - 1 : renders.size();
        renders.add(end, effect);
    }

    public void b(c_2 effect) {
        renders.remove(effect);
    }

    public void a(a_2 callback, boolean withEffects) {
        callback.a(j().frame());
    }

    public d_2 j() {
        return renders.get(0);
    }
}
