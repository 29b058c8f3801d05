// Stand-in for the chain builder of the GL effect pipeline, which no registry serves; see README.
// It takes a camera, a bitmap or a video file as input, then effects and a recorder.
package cn.ezandroid.ezfilter;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.core.environment.IFitView;
import cn.ezandroid.ezfilter.media.record.RecordableRender;
import cn.ezandroid.ezfilter.video.VideoInput;

public class EZFilter {
    private EZFilter() {
    }

    public static Builder input(Camera camera, Camera.Size previewSize) {
        return new Builder(new GLRender() {
            @Override
            protected void onBuilt() {
                camera.startPreview();
            }

            @Override
            protected Bitmap frame() {
                return Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
            }
        });
    }

    public static Builder input(Bitmap bitmap) {
        return new Builder(new GLRender() {
            @Override
            protected Bitmap frame() {
                return bitmap;
            }
        });
    }

    /** Throws IllegalArgumentException when the video file cannot be read. */
    public static Builder input(Uri video) {
        return new Builder(new VideoInput(video));
    }

    public static class Builder {
        private final GLRender input;
        private final List<FilterRender> filterRenders = new ArrayList<>();
        private RecordableRender recorder;

        private Builder(GLRender input) {
            this.input = input;
        }

        public Builder addFilter(FilterRender filterRender) {
            filterRenders.add(filterRender);
            return this;
        }

        public Builder enableRecord(String outputPath, boolean recordVideo, boolean recordAudio) {
            recorder = recordVideo ? new RecordableRender(outputPath, recordAudio) : null;
            return this;
        }

        /**
         * The view is ignored, so nothing reaches the screen. The library's into instead hands the
         * pipeline to the view, which renders it.
         */
        public RenderPipeline into(IFitView view) {
            return new RenderPipeline(input, filterRenders, recorder);
        }
    }
}
