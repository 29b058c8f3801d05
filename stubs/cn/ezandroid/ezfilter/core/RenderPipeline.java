// Stand-in for a running chain of the GL effect pipeline, which no registry serves; see README.
// It keeps its input, its effects in order and its recorder, and hands out the input's frame.
package cn.ezandroid.ezfilter.core;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.core.output.BitmapOutput;
import cn.ezandroid.ezfilter.media.record.RecordableRender;

public class RenderPipeline {
    private final GLRender startPointRender;
    private final List<FilterRender> filterRenders = new ArrayList<>();
    private final List<GLRender> endPointRenders = new ArrayList<>();

    public RenderPipeline(GLRender startPointRender, List<FilterRender> filterRenders, RecordableRender recorder) {
        this.startPointRender = startPointRender;
        this.filterRenders.addAll(filterRenders);
        if (recorder != null) {
            endPointRenders.add(recorder);
        }
        startPointRender.onBuilt();
    }

    public GLRender getStartPointRender() {
        return startPointRender;
    }

    public List<FilterRender> getFilterRenders() {
        return new ArrayList<>(filterRenders);
    }

    public List<GLRender> getEndPointRenders() {
        return new ArrayList<>(endPointRenders);
    }

    /** Adds an effect after the others. */
    public void addFilterRender(FilterRender filterRender) {
        filterRenders.add(filterRender);
    }

    public void removeFilterRender(FilterRender filterRender) {
        filterRenders.remove(filterRender);
    }

    /**
     * withFilter is ignored here, and the callback gets the input's frame with no effects applied;
     * in EZFilter that flag chooses whether the captured frame carries the chain's effects.
     */
    public void output(BitmapOutput.BitmapOutputCallback callback, boolean withFilter) {
        callback.bitmapOutput(startPointRender.frame());
    }
}
