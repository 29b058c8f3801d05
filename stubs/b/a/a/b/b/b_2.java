// Stand-in for the view side of the GL effect pipeline, which no registry serves; see README.
package b.a.a.b.b;

public interface b_2 {
    enum a_2 {
        CENTER_CROP,
        FIT_CENTER
    }

    void setScaleType(a_2 scaleType);

    /** 0 for portrait, 1 for landscape. */
    void a(int orientation);
}
