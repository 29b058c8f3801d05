// Stand-in for the MP4 recorder of the GL effect pipeline, which no registry serves; see README.
// It encodes nothing: it keeps its output path and audio flag, and a stop leaves a file at
// the output path. Its listener hears of the start and, once the stop has returned, of the finish.
package b.a.a.e.a;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

import b.a.a.b.d_2;

public class k extends d_2 {
    public interface a_2 {
        void onStart();

        void onFinish();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String outputPath;
    private boolean audio;
    private a_2 listener;
    private boolean recording;

    public k(String outputPath, boolean audio) {
        this.outputPath = outputPath;
        this.audio = audio;
    }

    public void a(boolean audio) {
        this.audio = audio;
    }

    public void a(String outputPath) {
        this.outputPath = outputPath;
    }

    public void a(int width, int height) {
        // Nothing is encoded, so the frame size has no use here.
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Starts recording; false when it is already recording. */
    public boolean e() {
        if (recording) {
            return false;
        }
        recording = true;
        post(true);
        return true;
    }

    public boolean d() {
        return recording;
    }

    public void b() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            new FileOutputStream(outputPath).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        post(false);
    }

    public boolean hasAudio() {
        return audio;
    }

    private void post(boolean started) {
        if (listener != null) {
            a_2 target = listener;
            mainHandler.post(started ? target::onStart : target::onFinish);
        }
    }
}
