// Stand-in for the chain builder of the GL effect pipeline, which no registry serves; see README.
// It takes a camera, a bitmap or a video file as input, then effects and a recorder.
package b.a.a;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import b.a.a.b.c_2;
import b.a.a.b.d_2;
import b.a.a.b.g;
import b.a.a.e.a.k;
import b.a.a.h.f;

public class b_2 {
    private final d_2 input;
    private final List<d_2> effects = new ArrayList<>();
    private k recorder;

    private b_2(d_2 input) {
        this.input = input;
    }

    public static b_2 a(Camera camera, Camera.Size previewSize) {
        return new b_2(new d_2() {
            @Override
            protected void start() {
                camera.startPreview();
            }

            @Override
            protected Bitmap frame() {
                return Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
            }
        });
    }

    public static b_2 a(Bitmap bitmap) {
        return new b_2(new d_2() {
            @Override
            protected Bitmap frame() {
                return bitmap;
            }
        });
    }

    /** Throws IllegalArgumentException when the video file cannot be read. */
    public static b_2 a(String videoPath) {
        return new b_2(new f(videoPath));
    }

    public b_2 a(c_2 effect) {
        effects.add(effect);
        return this;
    }

    public b_2 a(String outputPath, boolean recordVideo, boolean recordAudio) {
        recorder = recordVideo ? new k(outputPath, recordAudio) : null;
        return this;
    }

    public g c(b.a.a.b.b.b_2 view) {
        return new g(input, effects, recorder);
    }
}
