/*
 * Checks the screens that the preview thumbnail opens from the camera screen. In photo mode it
 * opens the studio list of saved photos. After a capture it opens the photo or video preview,
 * which shows the file's time stamp as its name.
 */
package app.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.glitch.camera.config.StorageConfig;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class MediaScreensTest extends AppTest {
    @Test
    public void studioListsTheSavedPhotosNewestFirst() throws Exception {
        File folder = new File(StorageConfig.rootPath, "GlitchVideoEffects/Photo");
        folder.mkdirs();
        // The photo folder is emptied first, so that only the two files made here are counted.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        // The names are chosen so that name order is the reverse of date order. The expected order
        // then proves the list is sorted by modification time, newest first, and not by name.
        File older = new File(folder, "20260101_101010.jpg"), newer = new File(folder, "20250101_101010.jpg");
        assertTrue(older.createNewFile() && newer.createNewFile());
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        new File(StorageConfig.rootPath, "GlitchVideoEffects/Video").mkdirs();
        // A video file is also present; the count of 2 shows that the photo list leaves it out.
        new File(StorageConfig.rootPath, "GlitchVideoEffects/Video/clip.mp4").createNewFile();

        startCamera();
        click(R.id.imgSwitchPhoto);
        click(R.id.imgPreview);
        ListAdapter list = ((ListView) activity.findViewById(R.id.lvMedia)).getAdapter();
        assertEquals(2, list.getCount());
        assertEquals(newer.getName(), list.getItem(0));
        assertEquals(older.getName(), list.getItem(1));
    }

    @Test
    public void photoPreviewShowsThePhotoAndItsName() {
        CameraFragment fragment = startCamera();
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        click(R.id.imgPreview);
        // The name shown has to be the time stamp the fragment kept for that photo.
        assertEquals(fragment.photoTimestamp, ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        ImageView photo = activity.findViewById(R.id.imgPhoto);
        // The 640 wide photo is scaled down by two to the 320 wide screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void videoPreviewPlaysTheVideoAndShowsItsName() {
        CameraFragment fragment = startCamera();
        click(R.id.imgCamera);
        // The recording's start is moved back 1600 ms, so the next click may stop it.
        fragment.lastActionTime -= 1600;
        click(R.id.imgCamera);
        click(R.id.imgPreview);
        assertEquals(fragment.videoTimestamp, ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // The preview has to load the recorded path and be left in the started state.
        assertEquals(fragment.videoPath, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
