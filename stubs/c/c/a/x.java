// Stand-in for the interstitial ad loader (an ad service); see README. It loads and shows nothing.
package c.c.a;

import android.content.Context;

public class x {
    public x(Context context) {
    }

    public x a(boolean preload) {
        return this;
    }

    public x a(String adUnitId) {
        return this;
    }

    public x b(boolean showAtOnce) {
        return this;
    }

    /** Loads the ad. */
    public void a() {
    }

    /** Dismisses the ad. */
    public void b() {
    }
}
