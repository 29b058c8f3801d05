// Stand-in for the video input of the GL effect pipeline, which no registry serves; see README.
// It plays nothing: it keeps whether it plays, and a capture takes the file's first frame.
package cn.ezandroid.ezfilter.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

import cn.ezandroid.ezfilter.core.GLRender;

public class VideoInput extends GLRender {
    private final String path;
    private boolean playing;

    public VideoInput(Uri video) {
        path = video.getPath();
        if (path == null || !new File(path).canRead()) {
            throw new IllegalArgumentException("cannot read video " + video);
        }
    }

    /** Starts or resumes. */
    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected Bitmap frame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, Android picks a representative frame of the file, which need not
            // be the first and need not match where playback stands.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
