/*
 * Runs the Start test through JUnit from a plain main method. main stores the optional file path
 * in the media system property. Start calls prepareDevice, builds MainActivity with the intent
 * from intentFor, then prints the open screen and saves a picture of it. The exit code is 0 when
 * the run passed and 1 otherwise.
 */
package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com._4K.videostar.go.activity.MainActivity;
import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;

/**
 * Starts the app on a Robolectric host, which plays the device: a back camera with flash, a front
 * camera and mounted external storage. With a file named, the app opens it as a VIEW intent does.
 * Prints the screen that is open and writes a PNG of it under target/.
 */
public class Launcher {
    public static void main(String[] args) {
        // The path goes through a system property because JUnit creates the test class itself and
        // passes it no arguments. When no argument is given, an empty string is stored, which
        // intentFor treats as no file.
        System.setProperty("media", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part: cameras, flash and storage. */
    public static void prepareDevice() {
        // The back camera is registered first with id 0 and the front camera with id 1, which is
        // the id the tests expect after a flip.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        // The camera tutorial reads this feature. The tutorial test turns it off to see the flash
        // step skipped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static Camera.CameraInfo cameraInfo(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** The launching intent: plain, or a VIEW of the file with the type its name gives. */
    public static Intent intentFor(String path) {
        // With no path, the intent carries no data, so MainActivity opens the camera screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            intent.setAction(Intent.ACTION_VIEW);
            // The type comes from the file name alone, for example shot.png gives image/png. An
            // unknown extension gives null, which MainActivity treats as a photo.
            intent.setDataAndType(Uri.fromFile(file), URLConnection.guessContentTypeFromName(file.getName()));
        }
        return intent;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            prepareDevice();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intentFor(System.getProperty("media"))).setup().get();
            // Runs the main looper's pending work, so any steps the screen posted have finished
            // before it is inspected and drawn.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
            String name = screen.getClass().getSimpleName();
            System.out.println("open: " + name);
            View decor = activity.getWindow().getDecorView();
            // The bitmap is sized from the decor view, which setup has already laid out. The
            // native graphics mode set above is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            // A SurfaceView leaves its area transparent and the stand-in pipeline draws nothing
            // behind it: an empty surface shows black.
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
            // The target folder must already exist under the working directory, because
            // FileOutputStream does not create folders. The file is named after the open screen's
            // class.
            File png = new File("target", name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
