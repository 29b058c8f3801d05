/*
 * Hosts every screen in one container. onCreate picks the first screen from the launching intent,
 * and showFragment and addFragment push later screens onto the back stack. A back stack listener
 * finishes the activity when the stack empties, and tells the camera screen underneath to recheck
 * its files when a screen above it is popped. Back presses reach the two camera screens before the
 * default handling.
 */
package com._4K.videostar.go.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.camera.fragment.CameraFragment;
import app.camera.fragment.GlitchCameraFragment;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

public class MainActivity extends FragmentActivity {
    private int backStackCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(() -> {
            int count = manager.getBackStackEntryCount();
            // Every screen, the first one included, goes on the back stack. Popping the last entry
            // would leave an empty container, so the activity finishes instead.
            if (count == 0) {
                finish();
            } else if (count < backStackCount) {
                // A preview or the studio closed: the camera screen under it checks its files.
                Fragment current = manager.findFragmentById(R.id.myLayout);
                if (current instanceof CameraFragment) {
                    ((CameraFragment) current).checkSavedMedia();
                } else if (current instanceof GlitchCameraFragment) {
                    ((GlitchCameraFragment) current).validVideoPath();
                }
            }
            // Keeping the last count is how the listener tells a pop (the count fell, for example
            // from 2 to 1) from a push (the count rose).
            backStackCount = count;
        });
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // screens itself, and adding one here would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String type = intent.resolveType(this);
                // A type such as video/mp4 gives 2. Any other type, or no type at all, gives 1.
                int mediaType = type != null && type.startsWith("video/") ? 2 : 1;
                addFragment(GlitchCameraFragment.newInstance(mediaType, uri.toString()));
            } else {
                showFragment(new CameraFragment());
            }
        }
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.myLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Unlike showFragment, the new screen is laid over the current one, and the current view stays
     * in the container.
     */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.myLayout, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.myLayout);
        if (current instanceof CameraFragment) {
            ((CameraFragment) current).handleBackPressed();
        } else if (current instanceof GlitchCameraFragment) {
            ((GlitchCameraFragment) current).intervalTooltip();
        } else {
            super.onBackPressed();
        }
    }
}
