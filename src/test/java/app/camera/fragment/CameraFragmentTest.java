/*
 * Drives the camera screen as a user would and checks what each control leaves behind. The checks
 * cover the camera and its parameters, the fragment's fields, view visibility and position, files
 * saved under the storage root, the media scanner's paths, toasts and dialogs. Each test starts
 * the app afresh through AppTest. startCamera hides the tutorial, while the back and tutorial
 * tests keep it so they can step through it.
 */
package app.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import app.glitch.camera.config.StorageConfig;
import cn.ezandroid.ezfilter.core.FilterRender;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

public class CameraFragmentTest extends AppTest {
    /**
     * Taps the row at that adapter position in the open effect panel, which goes through
     * EffectAdapter to the screen's listener. The row must be bound; otherwise
     * findViewHolderForAdapterPosition gives null and the click throws.
     */
    private void pick(int position) {
        RecyclerView list = activity.findViewById(R.id.rvFilter);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void previewOpensOnResumeAndIsReleasedOnPause() {
        CameraFragment fragment = startCamera();
        // The camera is kept before pausing, because pause sets the field to null and the released
        // object is still needed for the check.
        Camera camera = fragment.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        controller.pause();
        assertNull(fragment.camera);
        assertTrue(shadowOf(camera).isReleased());

        controller.resume();
        assertTrue(shadowOf(fragment.camera).isPreviewing());
    }

    @Test
    public void flipSwitchesCameraAndTheFlashButtonFollows() {
        CameraFragment fragment = startCamera();
        click(R.id.imgFlash);
        assertTrue(fragment.flashOn);

        click(R.id.imgFlipCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, fragment.cameraFacing);
        // The front camera was registered with id 1 in prepareDevice, so id 1 being opened shows
        // that the flip reached the camera.
        assertEquals(1, shadowOf(fragment.camera).getLastOpenedCameraId());
        assertFalse(fragment.flashOn);
        assertEquals(View.GONE, visibility(R.id.imgFlash));

        click(R.id.imgFlipCamera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, fragment.cameraFacing);
        assertEquals(View.VISIBLE, visibility(R.id.imgFlash));
    }

    @Test
    public void torchTurnsOnAndOffOnTheBackCameraOnly() {
        CameraFragment fragment = startCamera();
        click(R.id.imgFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, fragment.camera.getParameters().getFlashMode());
        click(R.id.imgFlash);
        assertFalse(fragment.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, fragment.camera.getParameters().getFlashMode());

        // On the front camera the flash button is gone, so toggleFlash is called directly, and the
        // flag must stay false.
        click(R.id.imgFlipCamera);
        fragment.toggleFlash();
        assertFalse(fragment.flashOn);
    }

    @Test
    public void modeButtonsSwitchBetweenVideoAndPhoto() {
        CameraFragment fragment = startCamera();
        // updateTouchIcon is true in video mode and false in photo mode. The imgSwitchCamera
        // button flips between the two modes, as the two clicks below show.
        assertTrue(fragment.updateTouchIcon);
        assertEquals(View.VISIBLE, visibility(R.id.imgRecord));

        click(R.id.imgSwitchPhoto);
        assertFalse(fragment.updateTouchIcon);
        assertEquals(View.GONE, visibility(R.id.imgRecord));

        click(R.id.imgSwitchCamera);
        assertTrue(fragment.updateTouchIcon);
        click(R.id.imgSwitchCamera);
        assertFalse(fragment.updateTouchIcon);

        click(R.id.imgSwitchVideo);
        assertTrue(fragment.updateTouchIcon);
        assertEquals(View.VISIBLE, visibility(R.id.imgRecord));
    }

    @Test
    public void takePhotoSavesAJpegScansItAndShowsTheThumbnail() throws Exception {
        CameraFragment fragment = startCamera();
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);

        File photo = new File(fragment.photoPath);
        assertEquals(new File(StorageConfig.rootPath, "GlitchVideoEffects/Photo"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        BitmapFactory.Options options = imageHeader(photo.getPath());
        // The saved JPEG is as wide as the current preview size, read from the file header without
        // decoding the pixels.
        Camera.Size size = fragment.camera.getParameters().getPreviewSize();
        assertEquals(size.width, options.outWidth);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // The thumbnail loads off the main thread, so the test loops the main looper until a
        // drawable appears instead of asserting at once.
        waitFor(() -> fragment.previewImage.getDrawable() != null);
        assertNotNull(fragment.previewImage.getDrawable());
    }

    @Test
    public void recordVideoShowsControlsAndTimerThenSavesAndScansTheFile() {
        CameraFragment fragment = startCamera();
        // imgRecord is the sound toggle. Turning it off before recording means the renderer must
        // record without audio.
        click(R.id.imgRecord);
        assertFalse(fragment.recordAudio);
        Rect soundButton = bounds(R.id.imgRecord);
        click(R.id.imgCamera);
        assertTrue(fragment.isRecording);
        assertFalse(fragment.cameraRenderer.hasAudio());
        assertEquals(View.VISIBLE, visibility(R.id.imgRecordCircle));
        assertEquals(View.GONE, visibility(R.id.imgSwitchCamera));
        assertTrue(keepScreenOn());

        // Moving the start back by 63 000 ms makes the next timer tick show 63 seconds, written as
        // 01:03 in minutes and seconds.
        fragment.recordStartTime -= 63_000;
        passTime(1000);
        assertEquals("01:03", fragment.recordTimerText.getText().toString());
        // The sound button must stay where it was before recording, and the recording label must
        // not cover the flip or flash buttons.
        assertEquals(soundButton, bounds(R.id.imgRecord));
        assertFalse(Rect.intersects(bounds(R.id.tvRecordVideo), bounds(R.id.imgFlipCamera)));
        assertFalse(Rect.intersects(bounds(R.id.tvRecordVideo), bounds(R.id.imgFlash)));
        // Pushes lastActionTime 1.6 s into the past, so the stop tap comes as if well after the
        // start tap.
        fragment.lastActionTime -= 1600;
        click(R.id.imgCamera);
        assertTrue(new File(fragment.videoPath).exists());
        assertFalse(fragment.isRecording);
        assertEquals(View.GONE, visibility(R.id.imgRecordCircle));
        assertEquals(View.VISIBLE, visibility(R.id.imgSwitchCamera));
        assertFalse(keepScreenOn());
        // By the time the click's looper work has run, saving has finished: the progress dialog is
        // closed and the file has been scanned.
        assertFalse(fragment.progressDialog.isShowing());
        assertTrue(fragment.videoPath.startsWith(StorageConfig.rootPath + "/GlitchVideoEffects/Video/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fragment.videoPath));
    }

    private boolean keepScreenOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit of the window flags; recording must set it and
        // stopping must clear it.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void glitchPanelListsTheGlitchesAndAPickChangesTheEffect() {
        CameraFragment fragment = startCamera();
        click(R.id.imgGlitchFx);
        assertEquals(View.VISIBLE, visibility(R.id.rvFilter));
        assertEquals("None", fragment.effectItems.get(0).getName());
        assertTrue(fragment.effectItems.get(0).isSelected());

        pick(2);
        assertEquals(2, fragment.glitchIndex);
        // assertSame checks identity, so the effect in use must be the very object at index 2 of
        // the screen's list.
        assertSame(fragment.glitchEffects.get(2), fragment.currentGlitchEffect);
        assertTrue(fragment.renderPipeline.getFilterRenders().contains(fragment.glitchEffects.get(2)));
        // The pipeline holds the picked effect and no longer the one for entry 0, so a pick swaps
        // effects instead of adding one.
        assertFalse(fragment.renderPipeline.getFilterRenders().contains(fragment.glitchEffects.get(0)));
        assertTrue(fragment.effectItems.get(2).isSelected());
        assertFalse(fragment.effectItems.get(0).isSelected());
        assertEquals(View.VISIBLE, visibility(R.id.seekbarGlitch));
    }

    @Test
    public void filterPanelClosesTheGlitchPanelAndAPickChangesTheFilter() {
        CameraFragment fragment = startCamera();
        click(R.id.imgGlitchFx);
        click(R.id.imgFilter);
        // Opening the filter panel closes the glitch panel, and the list now holds the filter
        // names.
        assertFalse(fragment.glitchPanelVisible);
        assertEquals("Filter 1", fragment.effectItems.get(1).getName());

        pick(3);
        assertSame(fragment.filterEffects.get(3), fragment.currentFilterEffect);
        assertTrue(fragment.renderPipeline.getFilterRenders().contains(fragment.filterEffects.get(3)));
        assertFalse(fragment.renderPipeline.getFilterRenders().contains(fragment.filterEffects.get(0)));
        assertEquals(View.VISIBLE, visibility(R.id.seekbarFilter));
    }

    @Test
    public void levelFollowsTheSeekbarAndTheTouchPosition() {
        CameraFragment fragment = startCamera();
        click(R.id.imgGlitchFx);
        pick(1);
        // A freshly picked effect starts at level 0.5. The level follows the seekbar as progress
        // divided by 100, so 30 gives 0.3.
        assertEquals(0.5f, fragment.currentGlitchEffect.getLevel(), 0f);
        fragment.glitchSeekBar.setProgress(30);
        assertEquals(0.3f, fragment.currentGlitchEffect.getLevel(), 1e-6f);

        // slice is the display width split into 100 parts. x = slice * 42 + 1 lies one pixel
        // inside part 42, so the progress becomes 42 and the level 0.42.
        int slice = activity.getWindowManager().getDefaultDisplay().getWidth() / 100;
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, slice * 42 + 1);
        assertEquals(42, fragment.glitchSeekBar.getProgress());
        assertEquals(0.42f, fragment.currentGlitchEffect.getLevel(), 1e-6f);

        click(R.id.imgFilter);
        pick(1);
        fragment.filterSeekBar.setProgress(70);
        assertEquals(0.7f, fragment.currentFilterEffect.getLevel(), 1e-6f);
        // A touch moves only the effect of the open panel: the filter level drops to 0.1 while the
        // glitch keeps 0.42.
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, slice * 10);
        assertEquals(0.1f, fragment.currentFilterEffect.getLevel(), 1e-6f);
        assertEquals(0.42f, fragment.currentGlitchEffect.getLevel(), 1e-6f);
    }

    @Test
    public void touchModeShowsTheEffectOnlyWhileAFingerIsDown() {
        CameraFragment fragment = startCamera();
        // FilterRender.H is read after each step. It is 1 once touch mode is on, 0 while a finger
        // is down or moving, and 1 again after lifting.
        click(R.id.imgTouch);
        assertEquals(1, FilterRender.H);
        assertEquals(text(R.string.touch_guide), toast());

        View view = fragment.getView();
        touch(view, MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, FilterRender.H);
        touch(view, MotionEvent.ACTION_MOVE, 10);
        assertEquals(0, FilterRender.H);
        touch(view, MotionEvent.ACTION_UP, 10);
        assertEquals(1, FilterRender.H);

        // With touch mode off it reads 0, and lifting a finger no longer sets it to 1.
        click(R.id.imgTouch);
        assertEquals(0, FilterRender.H);
        touch(view, MotionEvent.ACTION_UP, 10);
        assertEquals(0, FilterRender.H);
    }

    @Test
    public void thumbnailOpensTheStudioOrThePreviewOfTheLastFile() {
        CameraFragment fragment = startCamera();
        // On a fresh start in video mode, the thumbnail opens the studio for videos.
        click(R.id.imgPreview);
        StudioFragment studio = (StudioFragment) screen();
        assertTrue(studio.requireArguments().getBoolean(StudioFragment.VIDEO_KEY));
        back();

        fragment = (CameraFragment) screen();
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        String photo = fragment.photoPath;
        // After a photo is taken, the thumbnail opens that photo's preview. After a video is
        // recorded, it opens that video's preview.
        click(R.id.imgPreview);
        assertEquals(photo, screen().requireArguments().getString(PhotoPreviewFragment.PATH_KEY));
        back();

        fragment = (CameraFragment) screen();
        click(R.id.imgSwitchVideo);
        click(R.id.imgCamera);
        fragment.lastActionTime -= 1600;
        click(R.id.imgCamera);
        assertTrue(new File(fragment.videoPath).exists());
        click(R.id.imgPreview);
        assertEquals(fragment.videoPath, screen().requireArguments().getString(VideoPreviewFragment.PATH_KEY));
    }

    @Test
    public void checkSavedMediaForgetsADeletedPhotoWhenThePreviewCloses() {
        CameraFragment fragment = startCamera();
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        click(R.id.imgPreview);
        // The photo is deleted while its preview is open. Popping the preview makes MainActivity
        // call checkSavedMedia, which must clear photoPath to an empty string.
        assertTrue(new File(fragment.photoPath).delete());
        back();
        // The same fragment instance comes back, because replace kept it on the back stack.
        assertSame(fragment, screen());
        assertEquals("", fragment.photoPath);
    }

    @Test
    public void backStepsTheTutorialThenClosesThePanelThenAsksBeforeLeaving() {
        CameraFragment fragment = start(null);
        click(R.id.imgGlitchFx);
        // The tutorial is still showing, so this back goes to it. The tutorial advances to step 1,
        // and the open panel stays open.
        back();
        assertEquals(1, fragment.showcaseStep);
        assertTrue(fragment.glitchPanelVisible);

        fragment.showcaseView.hide();
        idle();
        // With the tutorial gone, back closes the glitch panel, and the next back asks for
        // confirmation before leaving.
        back();
        assertFalse(fragment.glitchPanelVisible);
        assertEquals(View.GONE, visibility(R.id.rvFilter));

        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel closes the dialog and the activity stays. A second back followed by OK finishes
        // the activity.
        dialog.findViewById(R.id.exitCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialStepsOnWithItsButtonAndWithBackAndSkipsFlashWithoutOne() {
        CameraFragment fragment = start(null);
        assertTrue(fragment.showcaseView.isShowing());
        showcaseButton(fragment.showcaseView).performClick();
        assertEquals(1, fragment.showcaseStep);
        back();
        assertEquals(2, fragment.showcaseStep);

        // With the flash feature turned off, the flash step is skipped: from step 0, one button
        // tap lands on step 2.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        fragment.showcaseStep = 0;
        showcaseButton(fragment.showcaseView).performClick();
        assertEquals(2, fragment.showcaseStep);
        // Six more backs, one for each of steps 3 to 8, reach step 8, where the tutorial is
        // closed.
        for (int step = 3; step <= 8; step++) {
            back();
        }
        assertEquals(8, fragment.showcaseStep);
        assertFalse(fragment.showcaseView.isShowing());
    }
}
