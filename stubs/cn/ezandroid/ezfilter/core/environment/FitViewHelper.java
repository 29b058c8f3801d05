// Stand-in for the view helper of the GL effect pipeline, which no registry serves; see README.
package cn.ezandroid.ezfilter.core.environment;

public class FitViewHelper {
    public enum ScaleType {
        CENTER_CROP,
        FIT_CENTER
    }
}
