// Stand-in for the video input of the GL effect pipeline, which no registry serves; see README.
// It plays nothing: it keeps whether it plays, and a capture takes the file's first frame.
package b.a.a.h;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

import b.a.a.b.d_2;

public class f extends d_2 {
    private final String path;
    private boolean playing;

    public f(String path) {
        if (path == null || !new File(path).canRead()) {
            throw new IllegalArgumentException("cannot read video " + path);
        }
        this.path = path;
    }

    /** Starts or resumes. */
    public void M() {
        playing = true;
    }

    /** Pauses. */
    public void J() {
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
