// Stand-in for the texture view of the effect pipeline, which no registry serves; see README.
// It draws nothing.
package cn.ezandroid.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TextureFitView extends TextureView implements IFitView {
    public TextureFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setScaleType(FitViewHelper.ScaleType scaleType) {
        // Nothing is drawn, so there is nothing to fit.
    }

    @Override
    public void setRotate90Degrees(int numOfTimes) {
    }
}
