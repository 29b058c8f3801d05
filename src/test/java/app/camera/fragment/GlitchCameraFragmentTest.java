/*
 * Drives the glitch screen, which works on a gallery image or video instead of the live camera.
 * The tests cover loading, the effect and filter panels, photo and video capture, the preview
 * screens, back handling, the tutorial and the throttles the camera screen also keeps. SlowGallery
 * is a content provider whose query waits on a latch, so a test can act while a video is still
 * loading and then let it finish. open instead waits until processing ends and hides the tutorial,
 * so that clicks reach the controls. playing reads the pipeline's start render, which is a
 * VideoInput only when a video was opened.
 */
package app.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.video.VideoInput;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class GlitchCameraFragmentTest extends AppTest {
    /** A gallery whose answer waits until the test releases it, so the video loads on cue. */
    public static class SlowGallery extends ContentProvider {
        /**
         * A count of one means a single countDown releases the query that is waiting and any query
         * that comes later.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * This is the file path handed back in the DATA column. startLoadingVideo sets it before
         * the screen starts.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // The query blocks until the test counts down. A test that never releases the
                // latch would leave the querying thread waiting for good, so each test that uses
                // startLoadingVideo counts down.
                release.await();
            } catch (InterruptedException e) {
                // query cannot declare a checked exception, so an interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            // A single-row cursor with only the DATA column is enough to turn the content uri into
            // a file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as an mp4 video, which is why a screen opened this way expects
            // mediaType 2.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SlowGallery gallery;

    /** Opens a gallery video whose loading waits for gallery.release. */
    private GlitchCameraFragment startLoadingVideo() throws Exception {
        gallery = Robolectric.setupContentProvider(SlowGallery.class, "gallery");
        gallery.path = video().getPath();
        // A VIEW intent carrying a content uri hands the screen its media the way a gallery app
        // would.
        return startWith(new Intent(Intent.ACTION_VIEW, Uri.parse("content://gallery/video/1")));
    }

    private GlitchCameraFragment open(File media) throws Exception {
        GlitchCameraFragment fragment = start(media.getPath());
        // Loading finishes asynchronously, so the test polls until processing clears and does not
        // assume a fixed delay.
        waitFor(() -> !fragment.processing);
        // The tutorial overlay would otherwise take the test's clicks. idle then runs the work
        // that hiding it posts.
        fragment.showcaseView.hide();
        idle();
        return fragment;
    }

    private boolean playing(GlitchCameraFragment fragment) {
        // The cast holds only when a video was opened. Call this only on such a screen.
        return ((VideoInput) fragment.chain.getStartPointRender()).isPlaying();
    }

    @Test
    public void imageOpensAndAnUnreadableOneShowsTheError() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        // For an image, the recording render hubBaseFilter has to sit at the end of the pipeline.
        assertTrue(fragment.chain.getEndPointRenders().contains(fragment.hubBaseFilter));

        File broken = Files.createTempFile("broken", ".png").toFile();
        Files.write(broken.toPath(), "not an image".getBytes());
        fragment = open(broken);
        // An unreadable image must leave no pipeline and show the error toast.
        assertNull(fragment.chain);
        assertEquals(text(R.string.error), toast());
        RecyclerView list = activity.findViewById(R.id.rvFilter);
        click(R.id.imgGlitchFx);
        // Even without a pipeline, picking in both panels must still work: the filter pick has to
        // set currentFilter from filterTable.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.imgFilter);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSame(fragment.filterTable.get(1), fragment.currentFilter);
    }

    @Test
    public void videoBlocksCaptureAndPanelsUntilLoadedThenPausesAndResumesWithTheScreen() throws Exception {
        GlitchCameraFragment fragment = startLoadingVideo();
        // While the video is still loading the type is already known, so mediaType is 2 before any
        // frame plays.
        assertEquals(2, fragment.mediaType);
        fragment.showcaseView.hide();
        click(R.id.imgCamera);
        click(R.id.imgGlitchFx);
        click(R.id.imgFilter);
        // Capture and both panel buttons are refused while the video loads, and each click shows
        // its own video_error toast, three in all. The panel list stays hidden.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(text(R.string.video_error), toast());
        assertEquals(View.GONE, visibility(R.id.rvFilter));

        gallery.release.countDown();
        waitFor(() -> !fragment.processing);
        // Once released, the screen has to take the path from the gallery's cursor and start
        // playing.
        assertEquals(gallery.path, fragment.galleryVideoPath);
        assertTrue(playing(fragment));
        // Playback is expected to follow the screen: it pauses with the activity and plays again
        // on resume.
        controller.pause();
        assertFalse(playing(fragment));
        controller.resume();
        assertTrue(playing(fragment));
    }

    @Test
    public void panelsPickEffectsAndLevelsFollowSeekbarTouchAndTouchMode() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        RecyclerView list = activity.findViewById(R.id.rvFilter);
        click(R.id.imgGlitchFx);
        // Opening the glitch panel must mark the first entry as selected.
        assertTrue(fragment.listCameraInfo.get(0).isSelected());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking entry 1 must put its effect into the pipeline and take entry 0 out, so only one
        // effect is chained at a time.
        assertTrue(fragment.chain.getFilterRenders().contains(fragment.filterList.get(1)));
        assertFalse(fragment.chain.getFilterRenders().contains(fragment.filterList.get(0)));
        fragment.seekbarGlitch.setProgress(20);
        // Seekbar progress maps to a level by dividing by 100, so 20 gives 0.2.
        assertEquals(0.2f, fragment.currentEffect.getLevel(), 1e-6f);

        click(R.id.imgFilter);
        // idle lets the switch to the filter panel finish before the list is clicked.
        idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertSame(fragment.filterTable.get(2), fragment.currentFilter);
        assertTrue(fragment.chain.getFilterRenders().contains(fragment.currentFilter));
        // slice is one hundredth of the screen width, rounded down. Touching at slice * 75 is
        // exactly 75 slices: on a 320 wide screen slice is 3 and the touch is at x 225. That gives
        // a filter level of 0.75.
        int slice = activity.getWindowManager().getDefaultDisplay().getWidth() / 100;
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, slice * 75);
        assertEquals(0.75f, fragment.currentFilter.getLevel(), 1e-6f);
        // The touch sets only the open panel's item, so the effect keeps its 0.2.
        assertEquals(0.2f, fragment.currentEffect.getLevel(), 1e-6f);

        click(R.id.imgTouch);
        // FilterRender.H is shared by every render, and touch mode sets it to 1, which hides the
        // effects. The test expects 0 while a finger is down and 1 again once it lifts, so the
        // effects show only during a touch.
        assertEquals(1, FilterRender.H);
        touch(fragment.getView(), MotionEvent.ACTION_DOWN, 10);
        assertEquals(0, FilterRender.H);
        touch(fragment.getView(), MotionEvent.ACTION_UP, 10);
        assertEquals(1, FilterRender.H);
    }

    @Test
    public void savesAPhotoOfTheResult() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        // The saved photo has to keep the source image's 64 pixel width, be a JPEG and be handed
        // to the media scanner.
        BitmapFactory.Options options = imageHeader(fragment.photoPath);
        assertEquals(64, options.outWidth);
        assertEquals("image/jpeg", options.outMimeType);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fragment.photoPath));
    }

    @Test
    public void recordsAVideoAndLeavingWhileRecordingStopsItFirst() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        click(R.id.imgRecord);
        click(R.id.imgCamera);
        assertTrue(fragment.statusRecord);
        // An image source has no sound, so the recording must be made without audio.
        assertFalse(fragment.hubBaseFilter.hasAudio());
        assertEquals(View.VISIBLE, visibility(R.id.tvRecordVideo));
        assertEquals(View.GONE, visibility(R.id.imgSwitchPhoto));
        // The recording's start moves back 5 s, and a one second pass of time lets the timer
        // update. The label is expected to read 00:05, in minutes and seconds.
        fragment.recordTime -= 5_000;
        passTime(1000);
        assertEquals("00:05", fragment.tvRecordVideo.getText().toString());

        // Moving preTime back 1600 ms, past the 1500 ms gap, lets the stop go through.
        fragment.preTime -= 1600;
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        // Confirming the exit while recording must not finish at once. A stop is flagged, a dialog
        // shows, and the activity stays open.
        assertTrue(fragment.checkStopVideo);
        assertTrue(fragment.dialog.isShowing());
        assertFalse(activity.isFinishing());
        // After the posted work runs, the file has to exist and recording has to be off. The
        // dialog closes, the switch-photo button returns and the video goes to the media scanner,
        // and only then does the activity finish.
        idle();
        assertTrue(new File(fragment.videoPath).exists());
        assertFalse(fragment.statusRecord);
        assertFalse(fragment.dialog.isShowing());
        assertEquals(View.VISIBLE, fragment.imgSwitchPhoto.getVisibility());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(fragment.videoPath));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thumbnailOpensTheStudioOrThePreviewAndTheVideoWaitsUntilItCloses() throws Exception {
        GlitchCameraFragment fragment = open(video());
        click(R.id.imgPreview);
        assertTrue(screen().requireArguments().getBoolean(StudioFragment.VIDEO_KEY));
        // While the studio covers the screen, the video has to be paused and checkAd set. Coming
        // back clears checkAd and plays again.
        assertFalse(playing(fragment));
        assertTrue(fragment.checkAd);
        back();
        assertSame(fragment, screen());
        assertFalse(fragment.checkAd);
        assertTrue(playing(fragment));

        fragment = open(image(64, 48));
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        click(R.id.imgPreview);
        // After a photo, the thumbnail has to open the photo preview for that photo's path instead
        // of the studio.
        assertEquals(fragment.photoPath, screen().requireArguments().getString(PhotoPreviewFragment.PATH_KEY));
    }

    @Test
    public void validVideoPathForgetsADeletedVideoAndBothResumeTheVideo() throws Exception {
        GlitchCameraFragment fragment = open(video());
        File recorded = video();
        fragment.videoPath = recorded.getPath();
        fragment.validVideoPath();
        // A path whose file still exists must be kept.
        assertEquals(recorded.getPath(), fragment.videoPath);

        assertTrue(recorded.delete());
        ((VideoInput) fragment.chain.getStartPointRender()).pause();
        fragment.checkAd = true;
        fragment.validVideoPath();
        // Once the file is deleted, both paths must be emptied, checkAd cleared and the video
        // resumed.
        assertEquals("", fragment.videoPath);
        assertEquals("", fragment.galleryVideoPath);
        assertFalse(fragment.checkAd);
        assertTrue(playing(fragment));

        ((VideoInput) fragment.chain.getStartPointRender()).pause();
        fragment.checkAd = true;
        // validCheckAd alone must also clear checkAd and resume the video.
        fragment.validCheckAd();
        assertFalse(fragment.checkAd);
        assertTrue(playing(fragment));
    }

    @Test
    public void backClosesThePanelThenAsksBeforeLeaving() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        click(R.id.imgFilter);
        // The first back only closes an open panel.
        back();
        assertFalse(fragment.showFilterEffects);
        assertEquals(View.GONE, visibility(R.id.rvFilter));

        back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the exit dialog must close it and keep the screen.
        dialog.findViewById(R.id.exitCancel).performClick();
        assertFalse(dialog.isShowing());
        back();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialStepsOnAndAtItsEndLeavesAVideoStillLoading() throws Exception {
        GlitchCameraFragment fragment = startLoadingVideo();
        Button next = showcaseButton(fragment.showcaseView);
        // Next moves the tutorial to step 1. The loop presses back five times while the tutorial
        // shows, and the activity must not finish; its variable only counts the presses.
        next.performClick();
        assertEquals(1, fragment.step);
        for (int step = 2; step <= 6; step++) {
            back();
        }
        assertFalse(activity.isFinishing());
        next.performClick();
        // When the tutorial ends while the video is still loading, the screen has to close the
        // tutorial, show video_error and finish.
        idle();
        assertFalse(fragment.showcaseView.isShowing());
        assertEquals(text(R.string.video_error), toast());
        assertTrue(activity.isFinishing());
        // The latch is released at the end, so the loading query is not left waiting after the
        // test.
        gallery.release.countDown();
    }

    @Test
    public void guardsThrottlePhotosAndRecordingsAndIgnoreRepeatedPicksAndSnapTheOrientation() throws Exception {
        GlitchCameraFragment fragment = open(image(64, 48));
        click(R.id.imgSwitchPhoto);
        click(R.id.imgCamera);
        // The photo throttle here uses logTime and the same 500 ms gap as the camera screen: an
        // instant second click is dropped, and a stamp 600 ms back lets a new photo through.
        long first = fragment.logTime;
        String firstPath = fragment.photoPath;
        click(R.id.imgCamera);
        assertEquals(first, fragment.logTime);
        fragment.logTime -= 600;
        click(R.id.imgCamera);
        assertNotEquals(firstPath, fragment.photoPath);

        // Back in video mode, recording uses preTime with a 1500 ms gap between start and stop.
        click(R.id.imgSwitchVideo);
        click(R.id.imgCamera);
        click(R.id.imgCamera);
        assertTrue(fragment.hubBaseFilter.isRecording());
        fragment.preTime -= 1600;
        click(R.id.imgCamera);
        assertFalse(fragment.hubBaseFilter.isRecording());

        click(R.id.imgGlitchFx);
        fragment.onItemSelected(3);
        fragment.seekbarGlitch.setProgress(80);
        // Picking entry 3 again must keep the bar's level, and picking one past the end must be
        // ignored. The index stays 3 with progress 80 / 100 = 0.8.
        fragment.onItemSelected(3);
        fragment.onItemSelected(fragment.filterList.size());
        assertEquals(3, fragment.currentIndex);
        assertEquals(0.8f, fragment.progress, 1e-6f);

        android.view.OrientationEventListener listener = fragment.mOrientation;
        // 40 stays at 0, while 300 is 60 away from 0 and snaps to its nearest quarter turn, 270.
        listener.onOrientationChanged(40);
        assertEquals(0, fragment.orientation);
        listener.onOrientationChanged(300);
        assertEquals(270, fragment.orientation);
    }
}
