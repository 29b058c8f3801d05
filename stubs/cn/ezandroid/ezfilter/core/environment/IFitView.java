// Stand-in for the view side of the GL effect pipeline, which no registry serves; see README.
package cn.ezandroid.ezfilter.core.environment;

public interface IFitView {
    void setScaleType(FitViewHelper.ScaleType scaleType);

    /** Clockwise quarter turns: the screens pass 0 in portrait and 1 in landscape. */
    void setRotate90Degrees(int numOfTimes);
}
