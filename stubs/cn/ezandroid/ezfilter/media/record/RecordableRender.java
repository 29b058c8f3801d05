// Stand-in for the MP4 recorder of the GL effect pipeline, which no registry serves; see README.
// It encodes nothing: it keeps its output path and audio flag, and a stop leaves a file at
// the output path. Its listener hears of the start and, once the stop has returned, of the finish.
package cn.ezandroid.ezfilter.media.record;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;

import cn.ezandroid.ezfilter.core.GLRender;

public class RecordableRender extends GLRender {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String outputPath;
    private boolean audio;
    private IRecordListener listener;
    private boolean recording;

    public RecordableRender(String outputPath, boolean audio) {
        this.outputPath = outputPath;
        this.audio = audio;
    }

    public void enableRecordAudio(boolean audio) {
        this.audio = audio;
    }

    public void setRecordOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setRecordSize(int width, int height) {
        // Nothing is encoded, so the frame size has no use here.
    }

    public void setRecordListener(IRecordListener listener) {
        this.listener = listener;
    }

    /** Starts recording; false when it is already recording. */
    public boolean startRecording() {
        if (recording) {
            return false;
        }
        recording = true;
        post(true);
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // The file left here is empty, where EZFilter's recorder writes the encoded MP4 at
            // this path.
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
            IRecordListener target = listener;
            mainHandler.post(started ? target::onStart : target::onFinish);
        }
    }
}
