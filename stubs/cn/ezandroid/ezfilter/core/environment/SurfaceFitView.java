// Stand-in for the GL surface view of the effect pipeline, which no registry serves; see README.
// It draws nothing and has no GL thread.
package cn.ezandroid.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceFitView extends SurfaceView implements IFitView {
    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScaleType(FitViewHelper.ScaleType scaleType) {
        // Nothing is drawn, so there is nothing to fit.
    }

    @Override
    public void setRotate90Degrees(int numOfTimes) {
    }

    public void setRenderMode(int renderMode) {
        // Nothing is drawn, so nothing is rendered again.
    }
}
