/*
 * Checks which screen the app starts on. With no path it starts the camera screen; an image path
 * opens the glitch screen with mediaType 1 and a pipeline built at once, and a video path opens it
 * with mediaType 2.
 */
package app.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void opensTheCameraByDefaultAndAGalleryImageOrVideoInTheGlitchScreen() throws Exception {
        assertTrue(start(null) instanceof CameraFragment);

        GlitchCameraFragment picture = start(image(64, 48).getPath());
        assertEquals(1, picture.mediaType);
        assertNotNull(picture.chain);

        GlitchCameraFragment clip = start(video().getPath());
        assertEquals(2, clip.mediaType);
    }
}
