// Stand-in for an effect render of the GL effect pipeline, which no registry serves; see README.
// It draws nothing and holds the effect's level. H and a(float) are additions that the library
// itself lacks, so they keep the names the screens call.
package cn.ezandroid.ezfilter.core;

public class FilterRender extends GLRender {
    /** Shared by every effect: the screens set 1 to hide the effects and 0 to show them. */
    public static int H;

    private float level = 0.5f;

    /** Sets the effect's level, from 0 to 1. */
    public void a(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
