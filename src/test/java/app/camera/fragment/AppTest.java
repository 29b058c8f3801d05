/*
 * Gives the app tests one way to start MainActivity on the prepared Robolectric host, plus small
 * helpers that act on it. startWith sets up the host and the activity and returns the open screen.
 * The other helpers click, press back, touch, let time pass and read views, toasts and saved
 * images. Each helper that acts on the UI ends by running the main looper, so posted work is done
 * before the next assertion.
 */
package app.camera.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.start.Launcher;

import com._4K.videostar.go.activity.MainActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** Starts the app as the README's start does, and drives it as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T start(String media) {
        return startWith(Launcher.intentFor(media));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T startWith(Intent intent) {
        // prepareDevice must run before buildActivity. setup drives the activity to resumed, and
        // the camera screen opens its camera on resume, as the preview test checks.
        Launcher.prepareDevice();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // The unchecked cast lets callers assign the screen to the type they expect. A wrong type
        // fails with ClassCastException at that assignment.
        return (T) screen();
    }

    /** The camera screen, its tutorial put away. */
    protected CameraFragment startCamera() {
        CameraFragment fragment = start(null);
        // The tutorial shows at start, so it is hidden here before a test acts on the camera
        // screen.
        fragment.showcaseView.hide();
        idle();
        return fragment;
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, for the posted timers. */
    protected static void passTime(int millis) {
        // Advances the looper clock so delayed posts run; for example, passTime(1000) lets a
        // one-second timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected boolean touch(View view, int action, float x) {
        // The event has down time and event time 0, y of 10 and no meta state. The returned value
        // tells whether the view consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    /** Runs the main looper until the condition holds, for work on other threads (Glide). */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing. The caller's
        // own assertion after the call reports a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Where the view stands in the window. */
    protected Rect bounds(int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        // Window coordinates let views under different parents be compared, as the overlap checks
        // do.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    protected static String toast() {
        // Returns null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return activity.getString(id);
    }

    protected static Button showcaseButton(ShowcaseView showcase) {
        for (int i = 0; i < showcase.getChildCount(); i++) {
            if (showcase.getChildAt(i) instanceof Button) {
                return (Button) showcase.getChildAt(i);
            }
        }
        // Fails the test at once when the showcase has no Button child.
        throw new AssertionError("no showcase button");
    }

    /** The size and type of a saved image, read from its header. */
    protected static BitmapFactory.Options imageHeader(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    protected static File image(int width, int height) throws IOException {
        // Writes a blank, fully transparent PNG of the given size to a new temp file.
        File file = Files.createTempFile("picture", ".png").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static File video() throws IOException {
        // The name ends in .mp4, and intentFor takes the type from the name only.
        File file = Files.createTempFile("clip", ".mp4").toFile();
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        return file;
    }
}
