/*
 * Runs a live camera preview through a GL render pipeline that stacks one filter effect and one
 * glitch effect, and saves either JPEG stills or MP4 recordings. onResume calls openCamera, which
 * sets up the Camera through configureCamera, builds renderPipeline into a surface or texture view
 * chosen by API level, and hooks RecordListener to the recordable renderer; onPause releases the
 * camera. The effect list calls onItemSelected to swap effects in the pipeline, while seek bars
 * and horizontal touches set their strength. The updateTouchIcon flag decides whether the camera
 * button records or takes a photo.
 */
package app.camera.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.glitch.camera.base.BaseFragment;
import app.glitch.camera.model.FilterItem;
import app.glitch.camera.config.StorageConfig;
import app.glitch.camera.ui.adapter.EffectAdapter;
import c.app.glitch.util.AppLogger;
import c.app.glitch.util.CameraSizes;
import app.glitch.camera.util.AppUtils;
import app.glitch.camera.util.EffectProvider;
import c.c.a.x;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import cn.ezandroid.ezfilter.EZFilter;
import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.core.environment.FitViewHelper;
import cn.ezandroid.ezfilter.core.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.core.environment.TextureFitView;
import cn.ezandroid.ezfilter.media.record.IRecordListener;
import cn.ezandroid.ezfilter.media.record.RecordableRender;

import com._4K.videostar.go.activity.MainActivity;
import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraFragment extends BaseFragment implements View.OnClickListener, EffectAdapter.OnItemSelectedListener {
    public final static int MAX_RECENT_ITEMS = 5;
    /**
     * Index into glitchEffects and the glitch item list. Index 0 is the starting effect, and
     * choosing it hides the glitch seek bar.
     */
    public int glitchIndex = 0;
    /**
     * Strength of the current glitch effect, from 0 to 1. The seek bar shows this value times 100,
     * so 0.5 shows as 50, and each new glitch selection resets it to 0.5.
     */
    public float glitchLevel = 0.5f;
    public float filterLevel = 0.5f;
    /**
     * Index into filterEffects and the filter item list. openCamera adds the filter at this index
     * to each new pipeline, so the choice carries across pauses and camera switches.
     */
    public int filterIndex = 0;
    public final int MODE_GLITCH = 1;
    public final int MODE_FILTER = 2;
    /**
     * Holds MODE_GLITCH, MODE_FILTER or -1. It tells the touch listener in initViews which effect
     * a horizontal touch adjusts, and it is always set together with the visible seek bar.
     */
    public int activeSeekBar = -1;
    public SeekBar glitchSeekBar;
    public SeekBar filterSeekBar;
    public Camera camera;
    public Camera.Parameters cameraParameters;
    public RenderPipeline renderPipeline;
    /**
     * Passed straight to Camera.open as the camera id. switchCamera cycles it from 0 to
     * getNumberOfCameras() - 1, and it is also compared to the CAMERA_FACING constants.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public boolean touchMode = false;
    /**
     * True selects video mode, where the camera button starts and stops recording and the
     * thumbnail shows the last video. False selects photo mode.
     */
    public boolean updateTouchIcon = true;
    public boolean flashOn = false;
    public boolean recordAudio = true;

    public TextureFitView textureView;
    public SurfaceFitView surfaceView;

    /**
     * At most one of the two panel flags is true, because each toggle clears the other.
     * refreshFilterList and onItemSelected read them to know which list effectItems holds.
     */
    public boolean filterPanelVisible = false;
    public boolean glitchPanelVisible = false;
    /**
     * The list object handed to effectAdapter. refreshFilterList refills it in place.
     */
    public List<FilterItem> effectItems = new ArrayList<>();
    public EffectAdapter effectAdapter;
    public RecyclerView effectRecyclerView;
    public ImageView hideCameraButton;
    public ImageView touchButton;
    public ImageView switchCameraButton;
    public ImageView switchVideoButton;
    public ImageView switchPhotoButton;
    public ImageView recordButton;
    public ImageView flipCameraButton;
    public ImageView previewImage;
    public ImageView flashButton;
    public ImageView cameraButton;
    public ImageView glitchFxButton;
    public ImageView filterButton;
    public ImageView recordCircle;
    public TextView recordTimerText;
    /**
     * Glitch render currently in the pipeline. It is kept equal to glitchEffects.get(glitchIndex).
     */
    public FilterRender currentGlitchEffect;
    public List<FilterRender> glitchEffects;
    public FilterRender currentFilterEffect;
    public List<FilterRender> filterEffects;
    public ShowcaseView showcaseView;
    public int showcaseStep = 0;
    public RelativeLayout.LayoutParams showcaseButtonParams;
    /**
     * Recordable end point of the pipeline, found in openCamera. Recording start, stop, output
     * path and audio setting all go through it.
     */
    public RecordableRender cameraRenderer;
    public OrientationListener flipCamera;
    public Handler handler = new Handler();
    /**
     * Record timer task, recreated in openCamera and posted to handler by RecordListener.
     */
    public Runnable delayedTask;
    /**
     * Set in RecordListener.onStart. RecordTimerRunnable subtracts it from the current time.
     */
    public long recordStartTime = 0;
    public String videoName = "";
    public String videoTimestamp = "";
    public String videoPath = "";
    public String photoTimestamp = "";
    public String photoPath = "";
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), written by
     * OrientationListener.
     */
    public int lastRotation;
    public ProgressDialog progressDialog;
    public x interstitialAd = null;
    /**
     * Time of the last accepted photo request. A value of -1 means none yet, so the first press is
     * never throttled.
     */
    public long lastPhotoTime = -1;
    public boolean isRecording = false;
    /**
     * Time of the last accepted start or stop of recording. Both need more than 1500 ms to have
     * passed since it.
     */
    public long lastActionTime = 0;
    /**
     * Set by onPause when it stops recording inside the 1500 ms gap. RecordListener.onFinish
     * clears it.
     */
    public boolean  resumeRecording=false;
    public int previewWidth = 0, previewHeight = 0;
    /**
     * Set by configureCamera. True means the camera uses the matched size; false means it fell
     * back to 1280x720, and openCamera then reshapes the surface view to 16:9.
     */
    public boolean previewAdjusted=false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears previewImage's bitmap before the view hierarchy is torn down.
        previewImage.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The orientation listener is stopped and the camera released first. configureCamera never
        // sets a flash mode, so flashOn is reset and the icon redrawn as off.
        flipCamera.disable();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        if (updateTouchIcon && cameraRenderer != null && isRecording == true) {
            // This uses the same 1500 ms gap as startVideoRecording and stopVideoRecording. Past
            // the gap, stopVideoRecording is used. Inside the gap stopVideoRecording would do
            // nothing, so stopRecording() is called directly and resumeRecording is set.
            if(System.currentTimeMillis()>lastActionTime+1500){
                stopVideoRecording();
            }else{
                resumeRecording=true;
                cameraRenderer.stopRecording();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onViewCreated, so flipCamera and the views used by openCamera already
        // exist. The camera index from before the pause is reopened.
        flipCamera.enable();
        openCamera(cameraFacing);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        setListeners();
    }

    private boolean hasFlash() {

        // This checks a feature of the whole device, not of one camera. For that reason
        // switchCamera also checks cameraFacing before it shows the flash button.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void switchCamera() {

        // With two cameras, 0 becomes 1 and 1 becomes 0; with one camera it stays 0. The old
        // camera is released before the new one is opened.
        cameraFacing = (cameraFacing + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        flashOn = false;
        updateFlashIcon();
        openCamera(cameraFacing);
        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            // The flash button shows only for the back camera. This matches toggleFlash, which
            // returns early for any other camera.
            flashButton.setVisibility(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also makes the touch listener in initViews handle down and up events.
     */
    private void toggleTouchMode() {

        touchMode = !touchMode;
        if (touchMode) {
            // H is static on FilterRender, so its value outlives this fragment. Touch mode sets it
            // to 1, and the touch listener toggles it while a finger is down.
            FilterRender.H = 1;
            Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
        } else {
            FilterRender.H = 0;
        }
        updateTouchIcon();
    }

    private void showProgressDialog() {
        // Shown by stopVideoRecording and hidden by RecordListener.onFinish, so it covers the time
        // the recorder takes to finish the file. The isShowing checks make repeated calls have no
        // effect.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showRecordControls() {
        // Hides the mode switches and shows the record circle and timer while recording.
        // showCameraControls reverses each of these five views.
        switchVideoButton.setVisibility(View.GONE);
        switchPhotoButton.setVisibility(View.GONE);
        switchCameraButton.setVisibility(View.GONE);
        recordCircle.setVisibility(View.VISIBLE);
        recordTimerText.setVisibility(View.VISIBLE);
    }

    private void showExitDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        // The dialog is not cancelable, so only its two buttons close it.
        dialog.setCancelable(false);
        // exitCancel only dismisses the dialog. exitOk, wired below, leaves the screen.
        TextView yesButton = dialog.findViewById(R.id.exitCancel);
        TextView noButton = dialog.findViewById(R.id.exitOk);
        yesButton.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // In video mode, stopRecording() runs if isRecording(), the same call stopVideoRecording
        // makes, before the ad is dismissed and the fragment is left.
        noButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (updateTouchIcon) {
                if (cameraRenderer != null && cameraRenderer.isRecording()) {
                    cameraRenderer.stopRecording();
                }
            }
            try {
                dismissAd();
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so the back stack is popped up to and
                // including the entry named after the current fragment's class. Any exception
                // here, such as a null from findFragmentById, ends in an error toast.
                Fragment currFrag = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                activity.getSupportFragmentManager().popBackStack(currFrag.getClass().getName(), 1);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // The animation is set on the window attributes before show().
            params.windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    private void initAds() {
        interstitialAd = new x(activity).a(true)
                .a(getString(R.string.full_admob))
                .b(false);
        interstitialAd.a();
    }

    private void dismissAd() {
        if (interstitialAd != null)
            interstitialAd.b();
    }

    private void showCameraControls() {
        switchVideoButton.setVisibility(View.VISIBLE);
        switchPhotoButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        recordCircle.setVisibility(View.GONE);
        recordTimerText.setVisibility(View.GONE);
    }

    private void initProgressDialog() {
        // Not cancelable, so it stays up until hideProgress is called from
        // RecordListener.onFinish.
        progressDialog = new ProgressDialog(activity, R.style.CustomDialog);
        progressDialog.setMessage(activity.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    private void capturePhoto() {
        // In video mode the button toggles recording by isRecording. That flag stays true until
        // onFinish, so a second press after a stop reaches stopVideoRecording again, where the
        // 1500 ms gap holds it off.
        if (updateTouchIcon) {
            if (cameraRenderer != null) {
                if (!isRecording) {
                    startVideoRecording();
                } else {
                    stopVideoRecording();
                }
            }
        } else {
            // Photo presses must be more than 500 ms apart. With a photo at t=1000, a press at
            // t=1400 is ignored and one at t=1600 passes. The time is stored before the bitmap
            // arrives.
            if (lastPhotoTime == -1 || System.currentTimeMillis() > lastPhotoTime + 500) {
                lastPhotoTime = System.currentTimeMillis();
                // The result is handled on the UI thread because it shows a Toast and loads into
                // previewImage. A null bitmap, or one that cannot be saved, is reported as an error
                // and not shown.
                renderPipeline.output(bitmap -> activity.runOnUiThread(() -> {
                    if (bitmap == null || !savePhoto(bitmap)) {
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    } else {
                        Glide.with(this).load(bitmap).into(previewImage);
                    }
                }), true);
            }
        }
    }

    private void setListeners() {
        // Every click goes to onClick, which switches on the view id.
        hideCameraButton.setOnClickListener(this);
        touchButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        switchVideoButton.setOnClickListener(this);
        switchPhotoButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flipCameraButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        glitchFxButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        glitchSeekBar.setOnSeekBarChangeListener(new GlitchSeekListener(this));
        filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener(this));
    }

    private void refreshFilterList() {
        // Builds the list for whichever panel is open and marks the stored index as selected. With
        // both panels closed, as when initViews calls it, the list stays empty and the method
        // returns without touching effectItems.
        List<FilterItem> items = new ArrayList<>();
        if (filterPanelVisible) {
            items = AppUtils.getFilterItems(activity);
            items.get(filterIndex).setSelected(true);
        } else if (glitchPanelVisible) {
            items = AppUtils.getGlitchItems(activity);
            items.get(glitchIndex).setSelected(true);
        }

        if (items.size() <= 0) {
            return;
        }

        // effectItems is cleared and refilled rather than replaced, because it is the list object
        // passed to EffectAdapter in initViews.
        effectItems.clear();
        effectItems.addAll(items);
        effectAdapter.notifyDataSetChanged();
        if (filterPanelVisible) {
            effectRecyclerView.scrollToPosition(filterIndex);
        } else if (glitchPanelVisible) {
            effectRecyclerView.scrollToPosition(glitchIndex);
        }
    }

    private void toggleFilterPanel() {
        // Opening this panel closes the glitch panel. The filter seek bar appears only for a
        // filter other than index 0. Closing the panel, or opening it with index 0, leaves both
        // seek bars as they were.
        filterPanelVisible = !filterPanelVisible;
        updateFilterButtonTint();
        if (glitchPanelVisible) {
            glitchPanelVisible = false;
            updateGlitchButtonTint();
        }
        effectRecyclerView.setVisibility(filterPanelVisible ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (filterPanelVisible && filterIndex > 0) {
            activeSeekBar = MODE_FILTER;
            glitchSeekBar.setVisibility(View.GONE);
            filterSeekBar.setVisibility(View.VISIBLE);
        }
    }

    private void toggleGlitchPanel() {
        // This is the same flow as toggleFilterPanel with the roles swapped. Opening it closes the
        // filter panel, and the glitch seek bar shows only for a glitch index above 0.
        glitchPanelVisible = !glitchPanelVisible;
        updateGlitchButtonTint();
        if (filterPanelVisible) {
            filterPanelVisible = false;
            updateFilterButtonTint();
        }
        effectRecyclerView.setVisibility(glitchPanelVisible ? View.VISIBLE : View.GONE);
        refreshFilterList();
        if (glitchPanelVisible && glitchIndex > 0) {
            activeSeekBar = MODE_GLITCH;
            glitchSeekBar.setVisibility(View.VISIBLE);
            filterSeekBar.setVisibility(View.GONE);
        }
    }

    public void handleBackPressed() {
        // Back first advances an open showcase tour, then closes the glitch panel, then the filter
        // panel, and only then asks to exit. The tour switch mirrors the button handler in
        // setupShowcase, and both advance the same showcaseStep, so a change to the steps must go
        // in both.
        if (showcaseView != null && showcaseView.isShowing()) {
            // The step is raised before the switch, so the first back press shows step 1.
            showcaseStep++;
            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    if (hasFlash()) {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(showcaseButtonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        // Without a flash, the flash step is skipped. The step becomes 2 and the
                        // record target is shown now, so the next press goes to step 3.
                        showcaseStep += 1;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(showcaseButtonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    // Step 8 calls hide(), and steps above 8 match no case.
                    showcaseView.hide();
                    break;
            }
        } else if (glitchPanelVisible) {
            glitchPanelVisible = false;
            updateGlitchButtonTint();
            effectRecyclerView.setVisibility(View.GONE);
        } else if (filterPanelVisible) {
            filterPanelVisible = false;
            updateFilterButtonTint();
            effectRecyclerView.setVisibility(View.GONE);
        } else {
            showExitDialog();
        }
    }

    // Resets the stored paths and the thumbnail when the saved files no longer exist.
    public void checkSavedMedia() {
        File videoFile = new File(videoPath);
        File photoFile = new File(photoPath);
        boolean exists = videoFile.exists();
        // Boxed as Integer so that Glide loads it as a drawable resource id.
        Integer placeholder = R.drawable.ic_gallery;
        // Each missing file clears its own path. The thumbnail is reset only when it belongs to
        // the current mode: a missing video in video mode, or a missing photo in photo mode.
        if (!exists) {
            videoPath = "";
            videoName = "";
            if (updateTouchIcon) {
                Glide.with(activity).load(placeholder).into(previewImage);
            }
        }
        if (!photoFile.exists()) {
            photoPath = "";
            if (!updateTouchIcon) {
                Glide.with(activity).load(placeholder).into(previewImage);
            }
        }
    }

    public void toggleFlash() {
        // Only the back camera's torch is switched. Any other camera returns without changing
        // flashOn.
        if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK) return;
        try {
            if (camera != null && this.cameraParameters != null) {
                if (!flashOn) {
                    // Turning the torch on reads fresh parameters from the camera; turning it off
                    // reuses the cached cameraParameters. flashOn flips only after setParameters
                    // returns, so a thrown exception leaves both the flag and the icon unchanged.
                    cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                }
                flashOn = !flashOn;
                updateFlashIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startVideoRecording() {
        File dir = new File(StorageConfig.rootPath, "/GlitchVideoEffects/Video/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {

            // Starts are held off within 1500 ms of the last start or stop. After a stop at
            // t=10000, a start at t=11000 is ignored and one at t=11600 runs. Audio follows the
            // current recordAudio flag.
            if(System.currentTimeMillis()>lastActionTime+1500){
                lastActionTime = System.currentTimeMillis();
                cameraRenderer.enableRecordAudio(recordAudio);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String date = format.format(new Date());
                // The file name is the timestamp to the second, in the pattern
                // yyyyMMdd_HHmmss.mp4. videoTimestamp keeps the same text for
                // VideoPreviewFragment.
                videoPath = StorageConfig.rootPath + "/GlitchVideoEffects/Video/" + date + ".mp4";
                videoTimestamp = date;
                cameraRenderer.setRecordOutputPath(videoPath);
                // isRecording is what startRecording() returns. A false result shows
                // an error and leaves the flag false.
                isRecording = cameraRenderer.startRecording();
                if (!isRecording) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideoRecording() {
        // Inside the gap nothing happens and isRecording stays true. Past it, the recorder is told
        // to stop and the progress dialog shows until RecordListener.onFinish, which is where
        // isRecording is cleared, not here.
        long currTime=System.currentTimeMillis();
        if(currTime>lastActionTime+1500){
            lastActionTime = currTime;
            try{
                cameraRenderer.stopRecording();
                showProgressDialog();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void  updateTouchIcon() {
        touchButton.setImageResource(touchMode ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    private void updatePreviewThumbnail() {
        // Shared Glide options: center crop, the gallery icon as a placeholder while loading, and
        // all disk caching.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_gallery).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
        // Video mode also shows the audio toggle, and photo mode hides it. The thumbnail loads the
        // last saved path of the current mode.
        if (updateTouchIcon) {
            switchCameraButton.setImageResource(R.drawable.ic_switch_video);
            cameraButton.setImageResource(R.drawable.ic_video_play);
            recordButton.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath).apply(options).into(previewImage);
        } else {
            switchCameraButton.setImageResource(R.drawable.ic_switch_photo);
            cameraButton.setImageResource(R.drawable.ic_camera);
            recordButton.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath).apply(options).into(previewImage);
        }
    }

    private void updateRecordIcon() {
        recordButton.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    private void  updateFlashIcon() {
        // Without a flash the button is hidden. Otherwise only the icon changes, and its
        // visibility is left to switchCamera.
        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setImageResource(flashOn ? R.drawable.ic_flash : R.drawable.ic_flash_none);
        }
    }
    private void updateFilterButtonTint() {
        // SRC_IN paints the icon's shape in the chosen colour: red while the filter panel is open,
        // white otherwise.
        int colorId = ContextCompat.getColor(activity, filterPanelVisible ? R.color.colorRed : R.color.colorWhite);
        filterButton.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }

    private void updateGlitchButtonTint() {
        int colorId = ContextCompat.getColor(activity, glitchPanelVisible ? R.color.colorAccent : R.color.colorWhite);
        glitchFxButton.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
    }

    private boolean savePhoto(Bitmap bitmap) {
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        // Returns true only after the JPEG bytes are written. On an IOException it returns false,
        // photoPath and photoTimestamp keep their earlier values, and capturePhoto reports an
        // error.
        File mediaFile = new File(StorageConfig.rootPath,
                "/GlitchVideoEffects/Photo/");
        if (!mediaFile.exists())
            mediaFile.mkdirs();
        try {
            // The name has millisecond resolution, and photoPath and photoTimestamp are updated
            // after the write.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault());
            String date = format.format(new Date());
            String path = StorageConfig.rootPath + "/GlitchVideoEffects/Photo/" + date + ".jpg";
            File picture_file = new File(path);
            if (!picture_file.exists()) {
                picture_file.createNewFile();
            }
            baos = new ByteArrayOutputStream();
            // The bitmap is compressed at quality 100 into memory first, then written to the file
            // in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos = new FileOutputStream(picture_file);
            fos.write(baos.toByteArray());
            photoPath = path;
            photoTimestamp = date;
            AppUtils.scanFiles(activity, new String[]{photoPath});
            return true;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, on success and on failure alike.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // Ads and the progress dialog are set up first. Views are then looked up before any
        // listener or effect uses them.
        initAds();
        initProgressDialog();
        hideCameraButton = view.findViewById(R.id.imgHideCamera);
        touchButton = view.findViewById(R.id.imgTouch);
        switchCameraButton = view.findViewById(R.id.imgSwitchCamera);
        switchVideoButton = view.findViewById(R.id.imgSwitchVideo);
        switchPhotoButton = view.findViewById(R.id.imgSwitchPhoto);
        recordButton = view.findViewById(R.id.imgRecord);
        flipCameraButton = view.findViewById(R.id.imgFlipCamera);
        previewImage = view.findViewById(R.id.imgPreview);
        flashButton = view.findViewById(R.id.imgFlash);
        cameraButton = view.findViewById(R.id.imgCamera);
        glitchFxButton = view.findViewById(R.id.imgGlitchFx);
        filterButton = view.findViewById(R.id.imgFilter);
        recordCircle = view.findViewById(R.id.imgRecordCircle);
        recordTimerText = view.findViewById(R.id.tvRecordVideo);
        glitchSeekBar = view.findViewById(R.id.seekbarGlitch);
        filterSeekBar = view.findViewById(R.id.seekbarFilter);
        effectRecyclerView = view.findViewById(R.id.rvFilter);
        // Index 0 of each effect list is the starting effect, which matches glitchIndex and
        // filterIndex starting at 0.
        glitchEffects = EffectProvider.getGlitchEffects(activity);
        currentGlitchEffect = glitchEffects.get(0);
        filterEffects = EffectProvider.getFilterEffects(activity);
        // flipCamera is created here and enabled in onResume, which runs after this.
        flipCamera = new OrientationListener(activity);
        currentFilterEffect = filterEffects.get(0);
        surfaceView = view.findViewById(R.id.surfaceFitView);
        textureView = view.findViewById(R.id.textureView);

        // API 21 and up draws into the SurfaceFitView, and older versions into the TextureFitView.
        // openCamera and configureCamera repeat this same check, so they address the visible view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surfaceView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            surfaceView.setScaleType(FitViewHelper.ScaleType.CENTER_CROP);
        } else {
            surfaceView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            textureView.setScaleType(FitViewHelper.ScaleType.CENTER_CROP);
        }

        // Both seek bars span 0 to 100, matching the level times 100, so a level of 0.5 starts
        // them at 50. They stay hidden until an effect other than index 0 is chosen.
        glitchSeekBar.setMax(100);
        glitchSeekBar.setProgress((int) (glitchLevel * 100));
        glitchSeekBar.setPadding(0, 0, 0, 0);
        glitchSeekBar.setVisibility(View.GONE);
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int) (filterLevel * 100));
        filterSeekBar.setPadding(0, 0, 0, 0);
        filterSeekBar.setVisibility(View.GONE);
        effectAdapter = new EffectAdapter(activity, effectItems).setOnItemSelectedListener(this);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        effectRecyclerView.setAdapter(effectAdapter);
        effectRecyclerView.setVisibility(View.GONE);
        // touchMode starts false, so the static value is set to match it.
        FilterRender.H = 0;
        refreshFilterList();
        updateTouchIcon();
        updatePreviewThumbnail();
        updateFlashIcon();
        updateRecordIcon();
        showCameraControls();
        view.setOnTouchListener((view1, motionEvent) -> {
            // The horizontal touch position sets the active effect's intensity (0-100)
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // The cast applies to getX before the division, so this is integer math. On a 1080 px
            // wide screen, width / 100 is 10: a touch at x=540 gives 54, and x=1075 gives 107,
            // which is clamped to 100.
            int progress = (int) motionEvent.getX() / (width / 100);
            if (progress <= 0) {
                progress = 0;
            }
            if (progress >= 100) {
                progress = 100;
            }
            // Only the effect named by activeSeekBar changes, and only when its index is not 0.
            // setProgress also notifies the seek listener when the value changes.
            if (activeSeekBar == MODE_GLITCH && glitchIndex > 0) {
                glitchSeekBar.setProgress(progress);
                glitchLevel = progress / 100f;
                currentGlitchEffect.a(glitchLevel);
            }
            if (activeSeekBar == MODE_FILTER && filterIndex > 0) {
                filterSeekBar.setProgress(progress);
                filterLevel = progress / 100f;
                currentFilterEffect.a(filterLevel);
            }
            // In touch mode, down and up set the static flag and fall through to return false.
            // Every other action, such as a move, returns true.
            if (touchMode) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        FilterRender.H = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                        FilterRender.H = 1;
                        break;

                    default:
                        return true;
                }
            }
            return false;
        });
        setupShowcase();
    }

    private void setupShowcase() {
        // A custom button replaces the tour's end button. Its placement is kept in
        // showcaseButtonParams so each step can reapply it.
        Button showcaseButton = new Button(activity);
        showcaseButton.setBackgroundResource(R.drawable.bg_buttom_show_case);
        showcaseButton.setTextColor(Color.WHITE);
        TextPaint paint = new TextPaint();
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        paint.setFakeBoldText(true);
        showcaseButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showcaseButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Converts 12 dp to pixels: at a density of 3.0 this gives 36 px of margin on each side.
        int dp = (int) (12 * getResources().getDisplayMetrics().density);
        showcaseButtonParams.setMargins(dp, dp, dp, dp);
        // singleShot(0L) has the library show the tour only once for that id. The tour opens on
        // the preview thumbnail.
        showcaseView = new ShowcaseView.Builder(activity, false).withMaterialShowcase().singleShot(0L).hideOnTouchOutside()
                .setStyle(R.style.CustomShowcaseTheme).blockAllTouches()
                .replaceEndButton(showcaseButton).setContentTextPaint(paint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTitlePaint(paint).build();
        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(showcaseButtonParams);
        // Each button press advances showcaseStep. The steps match those in handleBackPressed, and
        // step 8 hides the tour.
        showcaseView.overrideButtonClick(view -> {
            showcaseStep++;
            switch (showcaseStep) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    if (hasFlash()) {
                        showcaseView.setTarget(new ViewTarget(R.id.imgFlash, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_flash));
                        showcaseView.setButtonPosition(showcaseButtonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    } else {
                        showcaseStep += 1;
                        showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                        showcaseView.setContentText(activity.getString(R.string.show_case_record));
                        showcaseView.setButtonPosition(showcaseButtonParams);
                        showcaseView.setButtonText(activity.getString(R.string.next));
                    }
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));

                    break;
                case 7:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(showcaseButtonParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 8:
                    showcaseView.hide();
                    break;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgGlitchFx:
                toggleGlitchPanel();
                break;
            case R.id.imgPreview:
                // The torch is turned off before another screen opens.
                if (flashOn) {
                    toggleFlash();
                }

                // In video mode, a saved video opens in VideoPreviewFragment; otherwise
                // StudioFragment opens for video. Photo mode does the same with
                // PhotoPreviewFragment, or StudioFragment for photos.
                if (updateTouchIcon) {
                    if (videoPath != null && !videoPath.equals(""))
                        ((MainActivity) activity).showFragment(VideoPreviewFragment.newInstance(videoPath, videoTimestamp, false));
                    else
                        ((MainActivity) activity).showFragment(StudioFragment.newInstance(true));

                } else {

                    if (null == photoPath || photoPath.equals(""))
                        ((MainActivity) activity).showFragment(StudioFragment.newInstance(false));
                    else
                        ((MainActivity) activity).showFragment(PhotoPreviewFragment.newInstance(photoPath, photoTimestamp));
                }
                break;
            case R.id.imgFilter:
                toggleFilterPanel();
                break;
            case R.id.imgTouch:
                toggleTouchMode();
                break;
            case R.id.imgSwitchCamera:
                // This button flips the mode, while the next two set it directly. Each one redraws
                // the mode icons and the thumbnail.
                updateTouchIcon = !updateTouchIcon;
                updatePreviewThumbnail();
                break;
            case R.id.imgSwitchVideo:
                updateTouchIcon = true;
                updatePreviewThumbnail();
                break;
            case R.id.imgSwitchPhoto:
                updateTouchIcon = false;
                updatePreviewThumbnail();
                break;
            case R.id.imgRecord:
                // This only flips the flag, which takes effect at the next recording start, where
                // it is passed to cameraRenderer.enableRecordAudio.
                recordAudio = !recordAudio;
                updateRecordIcon();
                break;
            case R.id.imgCamera:
                capturePhoto();
                break;
            case R.id.imgFlash:
                toggleFlash();
                break;
            case R.id.imgFlipCamera:
                switchCamera();
                break;
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;
        }
    }

    private void openCamera(int cameraId) {
        // configureCamera must run before the pipeline reads getPreviewSize, so the pipeline gets
        // the size just set.
        camera = Camera.open(cameraId);
        configureCamera();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The pipeline starts with the filter at filterIndex, and the glitch effect is added
            // after the recorder is found. The fixed record path here is replaced by
            // setRecordOutputPath in startVideoRecording before each recording.
            renderPipeline = EZFilter.input(camera, camera.getParameters().getPreviewSize())
                    .addFilter(this.filterEffects.get(filterIndex))
                    .enableRecord(StorageConfig.rootPath + "/GlitchVideoEffects/" + "recordCamera2.mp4", true, true)
                    .into(surfaceView);
        } else {
            renderPipeline = EZFilter.input(camera, camera.getParameters().getPreviewSize())
                    .addFilter(this.filterEffects.get(filterIndex))
                    .enableRecord(StorageConfig.rootPath + "/GlitchVideoEffects/" + "recordCamera2.mp4", true, true)
                    .into(textureView);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;  // px
        int height = displayMetrics.heightPixels; // px
        // When the camera runs at 1280x720, the surface is reshaped to a 16:9 portrait shape. On a
        // 1080x2340 screen (ratio about 2.17), height becomes 1080*1280/720 = 1920. On a 1080x1776
        // screen (about 1.64), width becomes 1776*720/1280 = 999. At exactly 16:9, neither branch
        // runs.
        if(!previewAdjusted){
            float viewRatio = height/(float)width;
            if(viewRatio>1.7777778f){
                height=width*1280/720;
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(width,height));
            }else if(viewRatio<1.7777778f){
                width=height*720/1280;
                surfaceView.setLayoutParams(new ConstraintLayout.LayoutParams(width,height));
            }
        }

        AppLogger.debug("xxxxxxxxxx", "size " + width + "-" + height);

        // The renderer gets the reshaped width and height, or the full screen size when nothing
        // was reshaped. If several renderers are of type RecordableRender, the last one wins.
        for (GLRender render : renderPipeline.getEndPointRenders()) {
            if (render instanceof RecordableRender) {
                cameraRenderer = (RecordableRender) render;
                cameraRenderer.setRecordSize(width, height);

            }
        }
        // A new RecordListener and timer task are made each time the camera opens.
        cameraRenderer.setRecordListener(new RecordListener(this));
        renderPipeline.addFilterRender(this.currentGlitchEffect);
        delayedTask = new RecordTimerRunnable(this);
    }

    private void configureCamera() {
        // All changes go into cameraParameters and reach the camera in one setParameters call at
        // the end.
        cameraParameters = camera.getParameters();

        // Any configuration other than landscape is treated as portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraFacing, info);
            // In portrait, the still rotation is 90 for the back camera and 270 for the front. The
            // preview follows the sensor's mounting angle, mirrored for the front: a front sensor
            // at 270 gives 360 - 270 = 90.
            int rotation = info.orientation;
            cameraParameters.set("orientation", "portrait");
            int degrees = 90;

            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = 270;
                rotation = (360 - rotation);
            }
            cameraParameters.set("rotation", degrees);
            camera.setDisplayOrientation(rotation);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceView.setRotate90Degrees(0);
            } else {
                textureView.setRotate90Degrees(0);
            }

        } else {
            // In landscape the preview is not rotated by the camera; the fit view is asked to
            // rotate by 90 instead.
            cameraParameters.set("orientation", "landscape");
            camera.setDisplayOrientation(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                surfaceView.setRotate90Degrees(1);
            } else {
                textureView.setRotate90Degrees(1);
            }
        }
        // When findBestSize returns null, previewWidth and previewHeight keep the values from the
        // previous call.
        Camera.Size previewAndvideo=CameraSizes.findBestSize(cameraParameters.getSupportedPreviewSizes(),cameraParameters.getSupportedVideoSizes());
        if(previewAndvideo!=null){
            previewWidth=previewAndvideo.width;
            previewHeight=previewAndvideo.height;
        }
        // Use the matched size unless it is 1280 wide, 720 high or at least 16:9; otherwise use 1280x720
        if(previewWidth!=1280&&previewHeight!=720&&!((float)previewWidth/previewHeight>=1.7777778f)){
            // For example, 1440x1080 (ratio 1.33) is used as is and sets previewAdjusted.
            // 1920x1080 reaches 16:9 and falls back to 1280x720.
            cameraParameters.setPreviewSize(previewWidth,previewHeight);
            cameraParameters.setPictureSize(previewWidth,previewHeight);
            previewAdjusted=true;
        }else{
            cameraParameters.setPreviewSize(1280, 720);
            cameraParameters.setPictureSize(1280, 720);
            previewAdjusted=false;
        }
        AppLogger.info("fhoafhoafhafhff=="+previewWidth+"...."+previewHeight);
        cameraParameters.setJpegQuality(100);
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        // Continuous picture focus is used only when the camera lists it; otherwise the default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(cameraParameters);
    }

    private void releaseCamera() {
        // camera is set to null so that later calls, such as switchCamera after onPause, skip the
        // release, and toggleFlash sees that there is no camera.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    // Snaps the orientation to a multiple of 90 degrees, keeping the last value until it moves 50 degrees or more
    private int computeSnappedRotation(int rawOrientation, int lastRotation) {
        boolean shouldChange;
        if (lastRotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            shouldChange = true;
        } else {
            int absDiff = Math.abs(rawOrientation - lastRotation);
            // The gap is measured around the circle. A raw reading of 350 against 0 gives min(350,
            // 10) = 10, so 0 is kept. A reading of 150 against 90 gives 60, which is enough to
            // change.
            shouldChange = Math.min(absDiff, 360 - absDiff) >= 50;
        }
        if (shouldChange) {
            // Rounds to the nearest quarter turn: (150 + 45) / 90 * 90 = 180, and (330 + 45) / 90
            // * 90 = 360, which % 360 turns into 0.
            return ((rawOrientation + 45) / 90 * 90) % 360;
        } else {
            return lastRotation;
        }
    }

    private void setScreenOn(boolean keepScreenOn) {
        // Keeps the display awake from RecordListener.onStart until onFinish.
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Reselecting the current item, or a position past the effect list, does nothing.
        if (glitchPanelVisible) {
            if (position == glitchIndex || position >= glitchEffects.size()) {
                return;
            }
            // The old and new items swap their selected flag, and both rows are redrawn before
            // glitchIndex moves on.
            effectItems.get(glitchIndex).setSelected(false);
            effectItems.get(position).setSelected(true);
            effectAdapter.notifyItemChanged(position);
            effectAdapter.notifyItemChanged(glitchIndex);
            // The old glitch render is taken out of the pipeline before the new one goes in, so
            // one glitch effect runs at a time. Its strength restarts at 0.5.
            renderPipeline.removeFilterRender(currentGlitchEffect);
            glitchIndex = position;
            currentGlitchEffect = glitchEffects.get(glitchIndex);
            renderPipeline.addFilterRender(currentGlitchEffect);
            glitchLevel = 0.5f;
            currentGlitchEffect.a(glitchLevel);
            glitchSeekBar.setProgress((int) (glitchLevel * 100));
            // Choosing item 0 hides the glitch bar. Touch control passes to the filter if one
            // above index 0 is active; otherwise activeSeekBar becomes -1 and touches adjust
            // nothing.
            if (position == 0) {
                glitchSeekBar.setVisibility(View.GONE);
                if (filterIndex > 0) {
                    filterSeekBar.setVisibility(View.VISIBLE);
                    activeSeekBar = MODE_FILTER;
                } else {
                    filterSeekBar.setVisibility(View.GONE);
                    activeSeekBar = -1;
                }
            } else {
                activeSeekBar = MODE_GLITCH;
                glitchSeekBar.setVisibility(View.VISIBLE);
                filterSeekBar.setVisibility(View.GONE);
            }
        } else if (filterPanelVisible) {
            if (position == filterIndex || position >= filterEffects.size()) {
                return;
            }
            effectItems.get(filterIndex).setSelected(false);
            effectItems.get(position).setSelected(true);
            effectAdapter.notifyItemChanged(position);
            effectAdapter.notifyItemChanged(filterIndex);
            // filterEffects.get(filterIndex) is the same render as currentFilterEffect, since both
            // change together here and both start at index 0.
            renderPipeline.removeFilterRender(filterEffects.get(filterIndex));
            filterIndex = position;
            currentFilterEffect = filterEffects.get(filterIndex);
            renderPipeline.addFilterRender(currentFilterEffect);
            filterLevel = 0.5f;
            currentFilterEffect.a(filterLevel);
            filterSeekBar.setProgress((int) (filterLevel * 100));
            if (position == 0) {
                filterSeekBar.setVisibility(View.GONE);
                if (glitchIndex > 0) {
                    glitchSeekBar.setVisibility(View.VISIBLE);
                    activeSeekBar = MODE_GLITCH;
                } else {
                    glitchSeekBar.setVisibility(View.GONE);
                    activeSeekBar = -1;
                }
            } else {
                activeSeekBar = MODE_FILTER;
                filterSeekBar.setVisibility(View.VISIBLE);
                glitchSeekBar.setVisibility(View.GONE);
            }
        }
    }


    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            // Unknown readings, as when the device lies flat, are skipped, so lastRotation keeps
            // its last snapped value.
            if (i == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            lastRotation = computeSnappedRotation(i, lastRotation);
        }
    }

    static class GlitchSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final CameraFragment fragment;

        GlitchSeekListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any change, from the user or from setProgress, maps 0-100 to 0-1. Progress 73 gives
            // 0.73, which is applied to the current glitch effect.
            fragment.glitchLevel = progress / 100f;
            fragment.currentGlitchEffect.a(fragment.glitchLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    static class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final CameraFragment fragment;

        FilterSeekListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same mapping as the glitch listener, applied to the current filter effect.
            fragment.filterLevel = progress / 100f;
            fragment.currentFilterEffect.a(fragment.filterLevel);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // The recorder's listener: the record controls and the timer run while it records.
    static class RecordListener implements IRecordListener {
        private final CameraFragment fragment;

        RecordListener(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            // Recorder callbacks are posted to the UI thread because they touch views. The timer
            // is posted at once, so it shows 00:00 at the start.
            fragment.activity.runOnUiThread(() -> {
                fragment.showRecordControls();
                fragment.setScreenOn(true);
                fragment.recordStartTime = System.currentTimeMillis();
                fragment.handler.post(fragment.delayedTask);
            });
        }

        @Override
        public void onFinish() {
            fragment.activity.runOnUiThread(() -> {
                // isRecording is cleared only here, so the fragment counts as recording until the
                // file is finished. After that the timer stops, the screen may sleep, and the
                // thumbnail loads the new videoPath.
                fragment.isRecording = false;
                fragment.resumeRecording = false;
                fragment.handler.removeCallbacks(fragment.delayedTask);
                fragment.setScreenOn(false);
                fragment.hideProgress();
                fragment.showCameraControls();
                AppUtils.scanFiles(fragment.activity, new String[]{fragment.videoPath});
                fragment.updatePreviewThumbnail();
            });
        }
    }

    // Shows the recording time as mm:ss, once a second while recording.
    static class RecordTimerRunnable implements Runnable {
        private final CameraFragment fragment;

        RecordTimerRunnable(CameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Elapsed whole seconds are shown as minutes and seconds: 125 s shows 02:05. Minutes
            // keep counting past 59, so 3725 s shows 62:05.
            long seconds = (System.currentTimeMillis() - fragment.recordStartTime) / 1000;
            fragment.recordTimerText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // The task reschedules itself only while recording, and onFinish also removes any
            // pending run.
            if (fragment.isRecording) {
                fragment.handler.postDelayed(this, 1000);
            }
        }
    }
}
