/*
 * Drives the camera screen under Robolectric and checks the numeric rules behind its actions.
 * These are how the preview size is picked and what the fallback is, the 500 ms gap between photos
 * and the 1500 ms gap around recording, how orientation snaps to quarter turns, how touch levels
 * are clamped, and which effect picks are ignored. Each test starts its own screen through
 * startCamera from AppTest. Instead of sleeping, a test moves the fragment's time stamps back by
 * hand, so a throttle can be crossed at once.
 */
package app.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;

import c.app.glitch.util.CameraSizes;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.Test;

import java.util.Arrays;

/** The rules that the camera screen's jobs rest on. */
public class CameraRulesTest extends AppTest {
    @Test
    public void findBestSizeTakesTheLargestPreviewSizeThatIsAlsoAVideoSize() {
        Camera camera = startCamera().camera;
        // Camera.Size is an inner class of Camera, so the sizes need a camera instance, taken here
        // from a started screen.
        Camera.Size small = camera.new Size(320, 240), large = camera.new Size(640, 480), huge = camera.new Size(1920, 1080);
        // The preview sizes are small, huge and large, and the video sizes are large and small.
        // Huge is the biggest preview size but is not a video size, so the expected pick is large,
        // the biggest size found in both lists.
        assertEquals(large, CameraSizes.findBestSize(Arrays.asList(small, huge, large), Arrays.asList(large, small)));
        // With a null video list every preview size counts, so the largest of them, huge, is
        // expected.
        assertEquals(huge, CameraSizes.findBestSize(Arrays.asList(small, huge, large), null));
        // When no preview size is also a video size, the expected result is null.
        assertNull(CameraSizes.findBestSize(Arrays.asList(small, large), Arrays.asList(huge)));
    }

    @Test
    public void configureCameraUsesTheMatchedSizeOrFallsBackTo1280x720AndReshapesTheView() {
        CameraFragment fragment = startCamera();
        // On the first setup the test expects a matched 640x480 preview and previewAdjusted set.
        Camera.Size size = fragment.camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
        assertTrue(fragment.previewAdjusted);

        // Adding 1920x1080 to the supported preview sizes and restarting through pause and resume
        // makes the configuration run again. This time the expected size is the 1280x720 fallback,
        // with previewAdjusted cleared.
        shadowOf(fragment.camera.getParameters()).addSupportedPreviewSize(1920, 1080);
        controller.pause().resume();
        size = fragment.camera.getParameters().getPreviewSize();
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
        assertFalse(fragment.previewAdjusted);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The view's width is derived from the screen height at the fallback's aspect ratio. The
        // multiplication comes before the integer division, so little is lost: a screen 1280 high
        // gives a width of 1280 * 720 / 1280 = 720.
        assertEquals(height * 720 / 1280, fragment.surfaceView.getLayoutParams().width);
    }

    @Test
    public void photosAreThrottledTo500Milliseconds() {
        CameraFragment fragment = startCamera();
        // The first click switches the screen to photo mode, so the capture button takes photos
        // rather than recording.
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        long first = fragment.lastPhotoTime;
        String firstPath = fragment.photoPath;
        // Blanking the path makes it plain whether the next click takes a photo, since a new photo
        // would set the path again.
        fragment.photoPath = "";
        // This click comes within 500 ms of the first photo, so it must change neither the time
        // stamp nor the path.
        click(R.id.imgCamera);
        assertEquals(first, fragment.lastPhotoTime);
        assertEquals("", fragment.photoPath);

        // Moving the stamp back 600 ms, past the 500 ms gap, lets the next click through. The new
        // stamp then has to be later than first - 600, and each photo has to get its own path.
        fragment.lastPhotoTime -= 600;
        click(R.id.imgCamera);
        assertTrue(fragment.lastPhotoTime > first - 600);
        assertFalse(fragment.photoPath.isEmpty());
        assertNotEquals(firstPath, fragment.photoPath);
    }

    @Test
    public void recordingStartsAndStopsAtLeast1500MillisecondsApartAndPauseStopsIt() {
        CameraFragment fragment = startCamera();
        click(R.id.imgCamera);
        // The second click follows the first at once, inside the 1500 ms gap, so recording has to
        // keep going.
        click(R.id.imgCamera);
        assertTrue(fragment.cameraRenderer.isRecording());

        // With the stamp 1600 ms back, the stop is allowed.
        fragment.lastActionTime -= 1600;
        click(R.id.imgCamera);
        assertFalse(fragment.cameraRenderer.isRecording());
        // A click right after the stop is also ignored, so the gap holds before a new start as
        // well as before a stop.
        click(R.id.imgCamera);
        assertFalse(fragment.cameraRenderer.isRecording());

        fragment.lastActionTime -= 1600;
        click(R.id.imgCamera);
        assertTrue(fragment.isRecording);
        // Pausing while recording sets resumeRecording. The test expects the recording to be
        // stopped only when the posted work has run under idle, and the flag to be cleared then.
        controller.pause();
        assertTrue(fragment.resumeRecording);
        idle();
        assertFalse(fragment.resumeRecording);
        assertFalse(fragment.isRecording);
    }

    @Test
    public void orientationSnapsToQuarterTurnsAfter50Degrees() {
        CameraFragment fragment = startCamera();
        OrientationEventListener listener = fragment.flipCamera;
        // 350 is 10 degrees from 0, so the rotation stays at 0.
        listener.onOrientationChanged(350);
        assertEquals(0, fragment.lastRotation);
        // 60 is more than 50 degrees away from 0, so the rotation snaps to the next quarter turn,
        // 90.
        listener.onOrientationChanged(60);
        assertEquals(90, fragment.lastRotation);
        // An unknown orientation must leave the last rotation untouched.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(90, fragment.lastRotation);
        // 320 is 130 degrees from 90, and its nearest quarter turn is 0, which is 40 degrees away,
        // rather than 270, which is 50 away.
        listener.onOrientationChanged(320);
        assertEquals(0, fragment.lastRotation);
    }

    @Test
    public void touchSetsALevelOnlyForTheActiveNonZeroEffectClampedTo100() {
        CameraFragment fragment = startCamera();
        View view = fragment.getView();
        // With no non-zero effect active, a touch must leave the bar at its 50.
        touch(view, MotionEvent.ACTION_DOWN, 90);
        assertEquals(50, fragment.glitchSeekBar.getProgress());

        click(R.id.imgGlitchFx);
        fragment.onItemSelected(1);
        // The third argument of touch is the horizontal position. 10,000 lies far past the
        // screen's right edge and must clamp the level to 1, and -5 must clamp it to 0.
        touch(view, MotionEvent.ACTION_DOWN, 10_000);
        assertEquals(1f, fragment.currentGlitchEffect.getLevel(), 0f);
        touch(view, MotionEvent.ACTION_DOWN, -5);
        assertEquals(0f, fragment.currentGlitchEffect.getLevel(), 0f);
    }

    @Test
    public void onItemSelectedIgnoresTheCurrentPositionAndPositionsPastTheListAndHandsTheBarOver() {
        CameraFragment fragment = startCamera();
        // The glitch panel has not been opened, so this pick is ignored and the index stays at 0.
        fragment.onItemSelected(2);
        assertEquals(0, fragment.glitchIndex);

        click(R.id.imgGlitchFx);
        fragment.onItemSelected(2);
        fragment.glitchSeekBar.setProgress(90);
        // Picking the current position again must not reset the level the bar set. Picking size(),
        // one past the last effect, must be ignored. The index therefore stays 2, and the level is
        // 90 / 100 = 0.9.
        fragment.onItemSelected(2);
        fragment.onItemSelected(fragment.glitchEffects.size());
        assertEquals(2, fragment.glitchIndex);
        assertEquals(0.9f, fragment.glitchLevel, 1e-6f);

        click(R.id.imgFilter);
        fragment.onItemSelected(1);
        click(R.id.imgGlitchFx);
        // Choosing effect 0 while a filter is set hands the one shared slot to the filter. The
        // glitch bar is hidden, the filter bar is shown, and activeSeekBar becomes MODE_FILTER.
        fragment.onItemSelected(0);
        assertEquals(View.GONE, visibility(R.id.seekbarGlitch));
        assertEquals(View.VISIBLE, visibility(R.id.seekbarFilter));
        assertEquals(fragment.MODE_FILTER, fragment.activeSeekBar);
    }
}
