// Stand-in for an effect render of the GL effect pipeline, which no registry serves; see README.
// It draws nothing and holds the effect's level.
package b.a.a.b;

public class c_2 extends d_2 {
    /** Shared by every effect: the screens set 1 to hide the effects and 0 to show them. */
    public static int H;

    private float level = 0.5f;

    public void a(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
