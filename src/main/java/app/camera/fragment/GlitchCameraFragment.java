/*
 * Shows a gallery picture or video through an EZFilter render chain with one glitch effect and one
 * color filter, and saves the rendered result as a JPEG photo or an MP4 recording. mediaType from
 * the arguments picks the input: a picture is decoded and chained at once in initView, while a
 * video's path is resolved on a background thread before its chain is built. The chain's
 * recordable end render, hubBaseFilter, takes photos through chain.output and records video
 * through start and stop calls. It reports to RecordListener, which drives the timer runnable and
 * can leave the screen after a stop. Two effect lists share one RecyclerView and one adapter list,
 * only one open at a time, and picking an item swaps renders in the chain.
 */
package app.camera.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.glitch.camera.base.BaseFragment;
import app.glitch.camera.config.StorageConfig;
import app.glitch.camera.model.FilterItem;
import app.glitch.camera.ui.adapter.EffectAdapter;
import app.glitch.camera.util.AppUtils;
import app.glitch.camera.util.BitmapLoader;
import app.glitch.camera.util.EffectProvider;
import app.glitch.camera.util.FileUtils;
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
import cn.ezandroid.ezfilter.media.record.IRecordListener;
import cn.ezandroid.ezfilter.media.record.RecordableRender;
import cn.ezandroid.ezfilter.video.VideoInput;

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

public class GlitchCameraFragment extends BaseFragment implements EffectAdapter.OnItemSelectedListener, View.OnClickListener {
    public static final int MAX_COUNT = 5;
    public static final String TYPE_GALLERY_KEY = "TYPE_GALLERY";
    public static final String URI_FILE_KEY = "URI_FILE";
    public int mediaType = 1; //1 gallery image, 2 gallery video
    /**
     * Content URI of the chosen gallery item, parsed from the arguments in onCreate; loadImage
     * reads it directly and VideoLoadThread resolves it to a file path.
     */
    public Uri mediaUri;
    public ImageView imgHideCamera, imgTouch, imgSwitchCamera, imgSwitchVideo, imgSwitchPhoto,
            imgRecord, imgFlipCamera, imgPreview, imgFlash, imgCamera, imgGlitchFx, imgFilter, imgRecordCircle;
    public TextView tvRecordVideo;
    public RecyclerView rvFilter;
    /**
     * Both bars run 0 to 100 and map to the effect strengths progress and filterProgress, which
     * run 0.0 to 1.0; for example 50 on a bar is 0.5.
     */
    public SeekBar seekbarGlitch, seekbarFilter;


    // Visibility of the filter and glitch effect panels
    public boolean showFilterEffects = false;
    public boolean showGlitchEffects = false;
    /**
     * Backing list of the single effect adapter; refreshFilter replaces its contents with either
     * glitch or filter items, so its indexes follow whichever panel is open.
     */
    public List<FilterItem> listCameraInfo = new ArrayList<>();


    /**
     * Runs the record timer; RecordListener.onStart posts it and onFinish removes it.
     */
    public Handler handler = new Handler();
    /**
     * Last snapped device rotation in degrees, kept up to date by OrientationListener between
     * onResume and onPause.
     */
    public int orientation;
    public ShowcaseView showcaseView;
    public EffectAdapter filterAdapter;
    public SurfaceFitView surfaceView;
    public OrientationListener mOrientation;

    /**
     * Recordable end-point render of chain, found after the chain is built; photos and recordings
     * both go through it, and the record listener is attached to it.
     */
    public RecordableRender hubBaseFilter;
    /**
     * Touch mode flag toggled by imgTouch; while on, the touch listener writes FilterRender.H on
     * press and release.
     */
    public boolean checkTouch = false;
    /**
     * True for video capture, false for photo; decides what imgCamera does and which saved path
     * imgPreview shows and opens.
     */
    public boolean videoMode = true;
    /**
     * Passed to enableRecordAudio at each start, so toggling it during a recording only affects
     * the next one.
     */
    public boolean recordAudio = true;
    /**
     * Paths of the last saved photo and recording, empty when none; validVideoPath empties them
     * once the files are gone.
     */
    public String photoPath = "", videoPath = "", galleryVideoPath = "";
    public String photoName = "", videoName = "";
    /**
     * Time the current recording started, set in RecordListener.onStart; RecordTimerRunnable
     * measures from it.
     */
    public long recordTime = 0;


    /**
     * processing means a gallery video is still loading, statusRecord that a recording is running,
     * checkpause that onPause stopped it directly, checkStopVideo that the screen should be left
     * once the recording finishes; RecordListener.onFinish resets statusRecord and checkpause.
     */
    public boolean processing = false, statusRecord = false, checkpause = false, checkStopVideo = false;

    // List of glitch filters
    public List<FilterRender> filterList;
    /**
     * Glitch render currently in the chain; currentIndex is its position both in filterList and in
     * the glitch item list, and position 0 keeps the glitch seekbar hidden.
     */
    public FilterRender currentEffect;
    public int currentIndex = 0;
    /**
     * Strength last given to currentEffect, 0.0 to 1.0; reset to 0.5 whenever a different effect
     * is picked.
     */
    public float progress = 0.5f;

    // List of filters
    public List<FilterRender> filterTable;
    /**
     * Color filter render currently in the chain, at filterIndex in filterTable.
     */
    public FilterRender currentFilter;
    public int filterIndex = 0;
    /**
     * Strength last given to currentFilter; reset to 0.5 on each new pick.
     */
    public float filterProgress = 0.5f;

    // Seekbar driven by touch: 1 glitch, 2 filter, -1 none
    public int activeList = -1;
    /**
     * Render pipeline from the loaded picture or video to surfaceView; null until loading
     * succeeds, which is why most calls on it are guarded.
     */
    public RenderPipeline chain;


    public final int CAMERA_MODE = 0x00000001, SAVE_THREAD_MODE = 0x00000002;
    /**
     * Decoded gallery picture fed to the chain in loadImage; stays null for a video.
     */
    public Bitmap bitmap;

    /**
     * Time of the last accepted photo tap, -1 before the first; taps within 500 ms of it are
     * dropped.
     */
    public long logTime = -1;

    public x adDialog = null;
    public Runnable runnable;
    public ProgressDialog dialog;
    /**
     * Tooltip step counter; both tooltip handlers increment it before choosing a step, so the
     * first Next moves to step 1.
     */
    public int step = 0;

    /**
     * Layout for the tooltip button, built in startTooltip and reapplied at every step.
     */
    public RelativeLayout.LayoutParams btnParams;
    /**
     * Time of the last accepted recording start or stop; startRecordVideo, stopRecordVideo and
     * onPause all compare against it with a 1500 ms window.
     */
    public long preTime = 0;
    /**
     * Set while a preview or studio screen opened from imgPreview is on top; onResume does not
     * start the video while it is set.
     */
    public boolean checkAd = false;

    /**
     * Clears checkAd and restarts the gallery video as validCheckAd does, then checks the last
     * saved files. A path whose file is gone is emptied, and imgPreview falls back to the gallery
     * icon only if that file belongs to the current mode; for example, a deleted photo in video
     * mode just empties photoPath.
     */
    public void validVideoPath() {
        checkAd = false;
        if (mediaType == 2) {
            if (chain != null) {
                ((VideoInput) chain.getStartPointRender()).start();
            }
        }
        File file = new File(videoPath);
        File file1 = new File(photoPath);

        if (!file.exists()) {
            videoPath = "";
            galleryVideoPath = "";
            if (videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery)
                        .into(imgPreview);
            }
        }
        if (!file1.exists()) {
            photoPath = "";
            if (!videoMode) {
                Glide.with(activity).load(R.drawable.ic_gallery)
                        .into(imgPreview);
            }
        }
    }

    /**
     * Same as the first half of validVideoPath: clears checkAd and restarts a gallery video,
     * without touching the saved paths.
     */
    public void validCheckAd() {
        checkAd = false;
        if (mediaType == 2) {
            if (chain != null) {
                ((VideoInput) chain.getStartPointRender()).start();
            }
        }
    }

    /**
     * Factory taking the media type (1 picture, 2 video, as in mediaType) and the media URI as a
     * string; onCreate reads both back from the arguments.
     */
    public static GlitchCameraFragment newInstance(int type, String path) {
        GlitchCameraFragment simpleFragment = new GlitchCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_GALLERY_KEY, type);
        bundle.putString(URI_FILE_KEY, path);
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: mediaType 1 and a null mediaUri.
        if (getArguments() != null) {
            mediaType = getArguments().getInt(TYPE_GALLERY_KEY);
            mediaUri = Uri.parse((getArguments().getString(URI_FILE_KEY)));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound in initView before initListener attaches listeners to them.
        initView(view);
        initListener();
    }

    @Override
    public void onDestroyView() {
        // Clears the preview image before the view is destroyed and drops the reference to the
        // decoded picture.
        imgPreview.setImageBitmap(null);
        if (bitmap != null) {
            bitmap = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Orientation updates stop here and are enabled again in onResume.
        mOrientation.disable();
        // A gallery video is paused here and restarted in onResume unless checkAd is set.
        if (mediaType == 2) {
            if (chain != null) {
                ((VideoInput) chain.getStartPointRender()).pause();
            }
        }
        // Only a recording running in video mode needs stopping.
        if (videoMode) {
            if (hubBaseFilter != null && statusRecord) {
                // onPause cannot go through stopRecordVideo inside this window, because that
                // method returns early within 1500 ms of the last start or stop. So it sets
                // checkpause and calls stopRecording() directly, and the recording is not left
                // running while the fragment is paused.
                if (System.currentTimeMillis() <= preTime + 1500) {
                    checkpause = true;
                    hubBaseFilter.stopRecording();
                } else {
                    stopRecordVideo();
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mOrientation.enable();
        if (mediaType == 2) {
            // checkAd is set when imgPreview opens a preview or studio fragment on top of this
            // one. While it is set, resuming skips start(), and it is cleared by validVideoPath
            // or validCheckAd.
            if (chain != null && !checkAd) {
                ((VideoInput) chain.getStartPointRender()).start();
            }
        }
    }

    /**
     * Shows the wait dialog while a stopped recording is being finished; RecordListener.onFinish
     * hides it through hideProgress.
     */
    private void showProgress() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Asks to confirm leaving. Cancel just closes the dialog; OK either stops a running recording
     * and leaves later in RecordListener.onFinish, or leaves at once by popping the back stack up
     * to the entry named after the fragment shown in R.id.myLayout. Back presses and outside taps
     * cannot cancel it.
     */
    private void showdialogExit() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_fragment);
        dialog.setCancelable(false);
        TextView exitCancel = dialog.findViewById(R.id.exitCancel);
        TextView exitOk = dialog.findViewById(R.id.exitOk);
        exitCancel.setOnClickListener(view -> dialog.dismiss());
        exitOk.setOnClickListener(view -> {
            dialog.dismiss();
            if (videoMode && hubBaseFilter != null && statusRecord) {
                // leave once the running recording has stopped
                checkStopVideo = true;
                stopRecordVideo();
            } else {
                try {
                    dismissAdDiaLog();
                    // Any exception from the lookup or the pop, including a null frag, ends in the
                    // error toast.
                    Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                    // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the named entry
                    // itself is popped too.
                    activity.getSupportFragmentManager().popBackStack(frag.getClass().getName(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Sets the window's enter and exit animation style before the dialog is shown.
            window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        }
        dialog.show();
    }

    private void dismissAdDiaLog() {
        // Guarded because adDialog stays null until initAdLoader runs in initView.
        if (adDialog != null) {
            adDialog.b();
        }
    }

    /**
     * Icon reflects checkTouch; called after each toggle and once in initView.
     */
    private void updateTouch() {
        imgTouch.setImageResource(checkTouch ? R.drawable.ic_touch : R.drawable.ic_touch_none);
    }

    /**
     * Attaches the click handler to each button and the two seekbar listeners, then creates the
     * timer runnable. It runs after initView has bound the views and set currentEffect and
     * currentFilter, which the seekbar listeners use.
     */
    private void initListener() {
        imgHideCamera.setOnClickListener(this);
        imgTouch.setOnClickListener(this);
        imgSwitchCamera.setOnClickListener(this);
        imgSwitchPhoto.setOnClickListener(this);
        imgSwitchVideo.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgPreview.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgGlitchFx.setOnClickListener(this);
        imgFilter.setOnClickListener(this);

        /*SeekBar for effect*/
        seekbarGlitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromTouch) {
                // Maps the 0 to 100 bar to 0.0 to 1.0, for example 73 to 0.73, and passes it to
                // the current glitch render. This also fires for programmatic setProgress calls,
                // such as the reset to 50 in onItemSelected.
                progress = progressValue / 100.0f;
                currentEffect.a(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*SeekBar for filter*/
        seekbarFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping for the color filter; progress here is the parameter, not the
                // glitch field.
                filterProgress = progress / 100.0f;
                currentFilter.a(filterProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The runnable is created once and reused for every recording, so handler.removeCallbacks
        // can find it.
        runnable = new RecordTimerRunnable(this);
    }

    /**
     * Feeds device rotation into orientation through snapRotation while enabled.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN, reported when the device lies flat, is ignored so the last
            // snapped value stays.
            if (orientation == ORIENTATION_UNKNOWN) return;
            GlitchCameraFragment.this.orientation = snapRotation(orientation, GlitchCameraFragment.this.orientation);
        }
    }

    // Snaps to the nearest multiple of 90 once the device turned at least 50 degrees away
    private int snapRotation(int newOrientation, int currentOrientation) {
        // Example: from 0, a reading of 60 differs by 60, at least 50, so it snaps to (60 + 45) /
        // 90 * 90 % 360 = 90; a reading of 330 differs by min(330, 30) = 30 and leaves 0. From
        // 270, a reading of 350 gives 395 / 90 * 90 = 360, which % 360 makes 0.
        boolean needChangePortrait = true;
        // With no current value every reading snaps.
        if (currentOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int deltaOrientation = Math.abs(newOrientation - currentOrientation);
            if (Math.min(deltaOrientation, 360 - deltaOrientation) < 50) {
                needChangePortrait = false;
            }
        }
        if (needChangePortrait) {
            return (newOrientation + 45) / 90 * 90 % 360;
        }
        return currentOrientation;
    }

    /**
     * Binds views, loads the effect lists and the chosen media, resets the shared touch state and
     * sets the starting control states. The effect lists must exist before loadImage or
     * VideoLoadThread adds currentEffect and the current filter to the chain.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        initAdLoader();
        initializeDialog();
        imgHideCamera = view.findViewById(R.id.imgHideCamera);
        imgTouch = view.findViewById(R.id.imgTouch);
        imgSwitchCamera = view.findViewById(R.id.imgSwitchCamera);
        imgSwitchVideo = view.findViewById(R.id.imgSwitchVideo);
        imgSwitchPhoto = view.findViewById(R.id.imgSwitchPhoto);
        imgRecord = view.findViewById(R.id.imgRecord);
        imgFlipCamera = view.findViewById(R.id.imgFlipCamera);
        imgPreview = view.findViewById(R.id.imgPreview);
        imgFlash = view.findViewById(R.id.imgFlash);
        imgCamera = view.findViewById(R.id.imgCamera);
        imgGlitchFx = view.findViewById(R.id.imgGlitchFx);
        imgFilter = view.findViewById(R.id.imgFilter);
        imgRecordCircle = view.findViewById(R.id.imgRecordCircle);
        tvRecordVideo = view.findViewById(R.id.tvRecordVideo);
        seekbarGlitch = view.findViewById(R.id.seekbarGlitch);
        seekbarFilter = view.findViewById(R.id.seekbarFilter);
        rvFilter = view.findViewById(R.id.rvFilter);
        surfaceView = view.findViewById(R.id.surfaceFitView);

        // The first entry of each list becomes the starting choice, so both lists must be
        // non-empty.
        filterList = EffectProvider.getGlitchEffects(activity);
        currentEffect = filterList.get(0);

        filterTable = EffectProvider.getFilterEffects(activity);
        currentFilter = filterTable.get(0);

        mOrientation = new OrientationListener(activity);

        // Seekbars start hidden at 50, matching the 0.5 defaults; they appear only once an item
        // other than 0 is chosen.
        seekbarGlitch.setMax(100);
        seekbarGlitch.setProgress((int) (progress * 100));           //set progress
        seekbarGlitch.setPadding(0, 0, 0, 0);
        seekbarGlitch.setVisibility(View.GONE);

        seekbarFilter.setMax(100);
        seekbarFilter.setProgress((int) (filterProgress * 100));           //set progress
        seekbarFilter.setPadding(0, 0, 0, 0);
        seekbarFilter.setVisibility(View.GONE);


        // The adapter starts on the empty listCameraInfo and is filled by refreshFilter when a
        // panel opens.
        filterAdapter = new EffectAdapter(activity, listCameraInfo)
                .setOnItemSelectedListener(this);
        rvFilter.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        rvFilter.setAdapter(filterAdapter);
        rvFilter.setVisibility(View.GONE);

        imgFlipCamera.setVisibility(View.GONE);
        imgFlash.setVisibility(View.GONE);


        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        surfaceView.setVisibility(View.VISIBLE);
        // FIT_CENTER keeps the whole frame visible inside the surface view.
        surfaceView.setScaleType(FitViewHelper.ScaleType.FIT_CENTER);

        // A picture is chained right away; a video is resolved on a background thread, so its
        // chain is not ready when initView returns. Any other value loads nothing.
        switch (mediaType) {
            case 1:
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                loadImage();
                break;
            case 2:
                videoToGlitch();
                break;
        }

        // FilterRender.H is static and shared, so it is reset to 0 here and rewritten whenever
        // touch mode is toggled.
        FilterRender.H = 0;
        refreshFilter();
        updateTouch();
        updatePreview();
        updateBtnCenter();
        showBtnRecord();
        // Horizontal touch position drives the active seekbar; in touch mode the effect runs only while pressed
        View.OnTouchListener listener = (v, event) -> {
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int p = (int) event.getX();
            // Maps the x position to 0 to 100 in hundredths of the screen width: on a 1080 px wide
            // screen each step is 10 px, so x = 537 gives 53 and x = 1079 gives 107, clamped to
            // 100.
            p = p / (width / 100);
            if (p <= 0) {
                p = 0;
            }
            if (p >= 100) {
                p = 100;
            }
            // Only the list whose seekbar is active follows the finger, and only while an item
            // other than 0 is chosen in it.
            if (activeList == 1 && currentIndex > 0) {
                seekbarGlitch.setProgress(p);
                progress = p / 100.0f;
                currentEffect.a(progress);
            }
            if (activeList == 2 && filterIndex > 0) {
                seekbarFilter.setProgress(p);
                filterProgress = p / 100.0f;
                currentFilter.a(filterProgress);
            }
            // In touch mode any action other than down or up returns true, reporting the event as
            // consumed; every other path returns false.
            if (checkTouch) {
                switch (event.getAction()) {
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
        };
        view.setOnTouchListener(listener);
        // The tooltip starts after all views are set, since it targets them by id.
        startTooltip();
    }

    /**
     * Decodes the gallery picture and builds the preview chain: picture, current glitch, current
     * filter, then the recordable output drawn into surfaceView. On a failed decode it shows an
     * error and leaves chain and hubBaseFilter null.
     */
    private void loadImage() {
        Uri uri = mediaUri;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String path = FileUtils.getPath(activity, uri);
        // A URI ending in .gif, in any letter case, is decoded through the content resolver;
        // anything else goes through BitmapLoader with its resolved path and the screen width.
        if (uri.toString().toLowerCase().endsWith(".gif")) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = new BitmapLoader(activity).loadBitmap(path, dm.widthPixels);
        }
        if (bitmap == null) {
            Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        /*only for preview image*/
        chain = EZFilter.input(bitmap)
                .addFilter(currentEffect)
                .addFilter(filterTable.get(filterIndex))
                .enableRecord(StorageConfig.rootPath + "/GlitchVideoEffects/photoCamera2.jpg", true, false)
                .into(surfaceView);

        // If several end-point renders are RecordableRenders, the last becomes hubBaseFilter.
        for (GLRender subfilter : chain.getEndPointRenders()) {
            if (subfilter instanceof RecordableRender) {
                hubBaseFilter = (RecordableRender) subfilter;
            }
        }
        // The listener can only be attached after hubBaseFilter has been found above.
        setOnFrameCallBack();
    }

    private void hideProgress() {
        // Counterpart of showProgress; the isShowing check makes a second call do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Idle layout: mode switches visible, timer and recording indicator hidden; hideBtnRecord sets
     * the opposite for a recording.
     */
    private void showBtnRecord() {
        imgSwitchVideo.setVisibility(View.VISIBLE);
        imgSwitchPhoto.setVisibility(View.VISIBLE);
        imgSwitchCamera.setVisibility(View.VISIBLE);
        imgRecordCircle.setVisibility(View.GONE);
        tvRecordVideo.setVisibility(View.GONE);
    }

    private void hideBtnRecord() {
        imgSwitchVideo.setVisibility(View.GONE);
        imgSwitchPhoto.setVisibility(View.GONE);
        imgSwitchCamera.setVisibility(View.GONE);
        imgRecordCircle.setVisibility(View.VISIBLE);
        tvRecordVideo.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches a new RecordListener; called once per chain build, after hubBaseFilter is set.
     */
    private void setOnFrameCallBack() {
        hubBaseFilter.setRecordListener(new RecordListener(this));
    }

    private void initAdLoader() {
        adDialog = new x(activity)
                .a(true)
                .a(getString(R.string.full_admob))
                .b(false);
        adDialog.a();
    }

    /**
     * Non-cancelable wait dialog shown between stopping a recording and its finish callback.
     */
    private void initializeDialog() {
        dialog = new ProgressDialog(activity, R.style.CustomDialog);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setCancelable(false);
    }

    /**
     * Sets processing before the thread starts so that capture and the effect lists stay blocked
     * until VideoLoadThread clears it.
     */
    private void videoToGlitch() {
        processing = true;
        new VideoLoadThread(this).start();
    }

    @Override
    public void onClick(View view) {
        // Handles every button registered in initListener; imgFlipCamera and imgFlash are hidden
        // and never registered.
        switch (view.getId()) {
            case R.id.imgHideCamera:
                activity.onBackPressed();
                break;
            // Turning touch mode on sets FilterRender.H to 1 and shows a hint; turning it off sets
            // it to 0.
            case R.id.imgTouch:
                checkTouch = !checkTouch;
                if (checkTouch) {
                    FilterRender.H = 1;
                    Toast.makeText(activity, activity.getString(R.string.touch_guide), Toast.LENGTH_SHORT).show();
                } else {
                    FilterRender.H = 0;
                }
                updateTouch();
                break;
            // imgSwitchCamera toggles the mode while the two switch buttons below set it directly;
            // each refreshes the icons and the thumbnail.
            case R.id.imgSwitchCamera:
                videoMode = !videoMode;
                updatePreview();
                break;
            case R.id.imgSwitchVideo:
                videoMode = true;
                updatePreview();
                break;
            case R.id.imgSwitchPhoto:
                videoMode = false;
                updatePreview();
                break;
            // Opens the last saved item of the current mode in a preview screen, or the studio
            // screen when nothing has been saved, telling the studio which mode it is.
            case R.id.imgPreview:
                if (mediaType == 2) {
                    if (chain != null) {
                        ((VideoInput) chain.getStartPointRender()).pause();
                    }
                }
                // Set before the new fragment is added, so that onResume after returning does not
                // call start() until checkAd is cleared.
                checkAd = true;
                if (videoMode) {
                    if (videoPath != null && !videoPath.equals("")) {
                        Fragment dataFragment = VideoPreviewFragment.newInstance(videoPath, videoName, false);
                        ((MainActivity) activity).addFragment(dataFragment);
                    } else {
                        Fragment dataFragment = StudioFragment.newInstance(true);
                        ((MainActivity) activity).addFragment(dataFragment);
                    }

                } else {
                    if (photoPath != null && !photoPath.equals("")) {
                        Fragment dataFragment = PhotoPreviewFragment.newInstance(photoPath, photoName);
                        ((MainActivity) activity).addFragment(dataFragment);
                    } else {
                        Fragment dataFragment = StudioFragment.newInstance(false);
                        ((MainActivity) activity).addFragment(dataFragment);
                    }

                }
                break;
            // imgRecord toggles whether the next recording includes audio.
            case R.id.imgRecord:
                recordAudio = !recordAudio;
                updateBtnCenter();
                break;
            case R.id.imgCamera:
                onClickRecord();
                break;
            // Effect lists cannot be opened while a gallery video is still loading.
            case R.id.imgGlitchFx:
                if (mediaType == 2 && processing) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                showEffectList();
                break;
            case R.id.imgFilter:
                if (mediaType == 2 && processing) {
                    Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                showFilterList();
                break;
            default:
                break;
        }
    }

    /**
     * Audio toggle icon reflects recordAudio.
     */
    private void updateBtnCenter() {
        imgRecord.setImageResource(recordAudio ? R.drawable.ic_recor : R.drawable.ic_recor_none);
    }

    /**
     * Sets the mode icons and loads the last saved file of the current mode into the thumbnail,
     * with the gallery icon as placeholder. The audio toggle is only shown in video mode.
     */
    private void updatePreview() {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_gallery)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        if (videoMode) {
            imgSwitchCamera.setImageResource(R.drawable.ic_switch_video);
            imgCamera.setImageResource(R.drawable.ic_video_play);
            imgRecord.setVisibility(View.VISIBLE);
            Glide.with(activity).load(videoPath)
                    .apply(requestOptions).into(imgPreview);
        } else {
            imgSwitchCamera.setImageResource(R.drawable.ic_switch_photo);
            imgCamera.setImageResource(R.drawable.ic_camera);
            imgRecord.setVisibility(View.GONE);
            Glide.with(activity).load(photoPath)
                    .apply(requestOptions).into(imgPreview);
        }
    }

    /**
     * Video mode toggles between starting and stopping a recording, and does nothing until
     * hubBaseFilter exists. Photo mode grabs a rendered frame from the chain and saves it,
     * dropping taps within 500 ms of the last accepted one: with logTime at 10000 ms, a tap at
     * 10400 is ignored and one at 10600 is taken.
     */
    private void onClickRecord() {
        if (mediaType == 2 && processing) {
            Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoMode) {
            if (hubBaseFilter != null) {
                if (statusRecord) {
                    stopRecordVideo();
                } else {
                    startRecordVideo();
                }
            }
        } else {
            if (this.logTime != -1 && System.currentTimeMillis() <= this.logTime + 500) {
                return;
            }
            // The timestamp is stored before the capture, so even a failed capture blocks taps for
            // the next 500 ms.
            logTime = System.currentTimeMillis();
            try {
                // The bitmap arrives through a callback and is handled on the UI thread, because
                // savePhoto updates fields and the Glide call touches imgPreview. A null bitmap, or
                // one that cannot be saved, only shows an error.
                chain.output(bmp -> activity.runOnUiThread(() -> {
                    if (bmp == null || !savePhoto(bmp)) {
                        Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Glide.with(this)
                            .load(bmp)
                            .into(imgPreview);
                }), true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the video folder, then starts a recording into a timestamped MP4 unless the last
     * start or stop was under 1500 ms ago. The name has one-second resolution, and the 1500 ms
     * guard keeps two starts out of the same second. Audio is on or off for this recording
     * according to recordAudio.
     */
    private void startRecordVideo() {
        File file = new File(StorageConfig.rootPath, "/GlitchVideoEffects/Video/");
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // ignore requests within 1.5 s of the last start or stop
            if (System.currentTimeMillis() <= preTime + 1500) return;
            preTime = System.currentTimeMillis();
            hubBaseFilter.enableRecordAudio(recordAudio);
            String filename = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            // videoPath and videoName point at the new file before recording begins, so onFinish
            // and the preview use them.
            videoPath = StorageConfig.rootPath + "/GlitchVideoEffects/Video/" + filename + ".mp4";
            videoName = filename;
            hubBaseFilter.setRecordOutputPath(videoPath);
            // statusRecord is only what startRecording() returns. If false, an error shows, and the
            // next tap on imgCamera tries to start again.
            statusRecord = hubBaseFilter.startRecording();
            if (!statusRecord) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the recorder to stop and shows the wait dialog; RecordListener.onFinish does the
     * cleanup. A call within 1500 ms of the last start or stop is ignored, so a quick second tap
     * cannot stop a recording that just began.
     */
    private void stopRecordVideo() {
        if (System.currentTimeMillis() <= preTime + 1500) return;
        preTime = System.currentTimeMillis();
        try {
            hubBaseFilter.stopRecording();
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the photo folder under a millisecond
     * timestamp name. photoPath and photoName change only after the bytes are written, and the new
     * path is then handed to AppUtils.scanFiles. An IO failure returns false and leaves the
     * previous photo fields as they were; both streams are closed either way.
     */
    private boolean savePhoto(Bitmap bitmap1) {
        File path1 = new File(StorageConfig.rootPath, "/GlitchVideoEffects/Photo/");
        if (!path1.exists()) {
            path1.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream bStream = null;
        try {
            String nameFile = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS",
                    Locale.getDefault()).format(new Date());
            String path = StorageConfig.rootPath + "/GlitchVideoEffects/Photo/" + nameFile + ".jpg";
            File photo = new File(path);
            if (!photo.exists()) {
                photo.createNewFile();
            }
            // The image is compressed into memory first, then written to the file in one call.
            bStream = new ByteArrayOutputStream();
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
            fileOutputStream = new FileOutputStream(photo);
            fileOutputStream.write(bStream.toByteArray());
            photoPath = path;
            photoName = nameFile;
            AppUtils.scanFiles(activity, new String[]{photoPath});
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bStream != null) {
                try {
                    bStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Called by the adapter when a list item is picked and applied to whichever panel is open.
     * Picking the current item, or a position past the end of that effect list, does nothing. The
     * new render replaces the old one in the chain, its strength resets to 0.5, and the seekbars
     * are rearranged so that at most one is visible.
     */
    @Override
    public void onItemSelected(int position) {
        if (showGlitchEffects) {
            if (position == currentIndex || position >= filterList.size()) {
                return;
            }
            // Both changed rows are redrawn: the new one selected and the old one cleared.
            listCameraInfo.get(currentIndex).setSelected(false);
            listCameraInfo.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(currentIndex);

            // The old render is removed before currentIndex moves, so the chain holds one glitch
            // render at a time; with no chain yet only the fields change.
            if (chain != null) chain.removeFilterRender(currentEffect);
            currentIndex = position;
            currentEffect = filterList.get(currentIndex);
            if (chain != null) chain.addFilterRender(currentEffect);

            progress = 0.5f;
            currentEffect.a(progress);
            seekbarGlitch.setProgress((int) (progress * 100));

            // Position 0 hides the glitch bar and hands touch control to the filter bar when a
            // filter other than 0 is active, otherwise to neither (-1).
            if (position == 0) {
                seekbarGlitch.setVisibility(View.GONE);
                if (filterIndex > 0) {
                    seekbarFilter.setVisibility(View.VISIBLE);
                    activeList = 2;
                } else {
                    seekbarFilter.setVisibility(View.GONE);
                    activeList = -1;
                }
            } else {
                activeList = 1;
                seekbarGlitch.setVisibility(View.VISIBLE);
                seekbarFilter.setVisibility(View.GONE);
            }

        } else if (showFilterEffects) {
            // Mirror of the glitch branch for the color filter list.
            if (position == filterIndex || position >= filterTable.size()) {
                return;
            }
            // Get currently selected and selected position
            listCameraInfo.get(filterIndex).setSelected(false);
            listCameraInfo.get(position).setSelected(true);
            filterAdapter.notifyItemChanged(position);
            filterAdapter.notifyItemChanged(filterIndex);

            // Update filter pipeline to use selected effects
            if (chain != null) chain.removeFilterRender(filterTable.get(filterIndex));
            filterIndex = position;
            currentFilter = filterTable.get(filterIndex);
            if (chain != null) chain.addFilterRender(currentFilter);

            filterProgress = 0.5f;
            currentFilter.a(filterProgress);
            seekbarFilter.setProgress((int) (filterProgress * 100));

            // Example: with glitch 3 and filter 2 chosen, picking filter 0 shows the glitch bar
            // and sets activeList to 1.
            if (position == 0) {
                seekbarFilter.setVisibility(View.GONE);
                if (currentIndex > 0) {
                    seekbarGlitch.setVisibility(View.VISIBLE);
                    activeList = 1;
                } else {
                    seekbarGlitch.setVisibility(View.GONE);
                    activeList = -1;
                }
            } else {
                activeList = 2;
                seekbarFilter.setVisibility(View.VISIBLE);
                seekbarGlitch.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reloads listCameraInfo with the items of the open panel, marks the current choice selected
     * and scrolls to it. With neither panel open the list is left as it was and nothing scrolls.
     */
    private void refreshFilter() {
        List<FilterItem> tmpList = new ArrayList<>();
        if (showFilterEffects) {
            tmpList = AppUtils.getFilterItems(activity);
            tmpList.get(filterIndex).setSelected(true);
        } else if (showGlitchEffects) {
            tmpList = AppUtils.getGlitchItems(activity);
            tmpList.get(currentIndex).setSelected(true);
        }
        if (tmpList.size() <= 0) return;
        listCameraInfo.clear();
        listCameraInfo.addAll(tmpList);
        filterAdapter.notifyDataSetChanged();
        if (showFilterEffects) {
            rvFilter.scrollToPosition(filterIndex);
        } else if (showGlitchEffects) {
            rvFilter.scrollToPosition(currentIndex);
        }
    }

    /**
     * Keeps the screen awake during a recording; set in RecordListener.onStart and cleared in
     * onFinish.
     */
    private void setkeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Toggles the glitch panel and closes the filter panel if it is open, so only one list uses
     * rvFilter at a time. On opening with an effect other than 0 chosen, the glitch bar takes
     * touch control.
     */
    private void showEffectList() {
        showGlitchEffects = !showGlitchEffects;
        updateGlitchFx();

        if (showFilterEffects) {
            showFilterEffects = false;
            updateFilter();
        }

        rvFilter.setVisibility(showGlitchEffects ? View.VISIBLE : View.GONE);
        refreshFilter();
        if (showGlitchEffects && currentIndex > 0) {
            activeList = 1;
            seekbarGlitch.setVisibility(View.VISIBLE);
            seekbarFilter.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showEffectList for the filter panel.
     */
    private void showFilterList() {
        showFilterEffects = !showFilterEffects;
        updateFilter();

        if (showGlitchEffects) {
            showGlitchEffects = false;
            updateGlitchFx();
        }

        rvFilter.setVisibility(showFilterEffects ? View.VISIBLE : View.GONE);
        refreshFilter();
        if (showFilterEffects && filterIndex > 0) {
            activeList = 2;
            seekbarGlitch.setVisibility(View.GONE);
            seekbarFilter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the button with the accent color while the glitch panel is open, white otherwise.
     */
    private void updateGlitchFx() {
        int color = ContextCompat.getColor(activity, showGlitchEffects ? R.color.colorAccent : R.color.colorWhite);
        imgGlitchFx.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same for the filter button, using the red color while open.
     */
    private void updateFilter() {
        int color = ContextCompat.getColor(activity, showFilterEffects ? R.color.colorRed : R.color.colorWhite);
        imgFilter.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds the first-run tooltip on imgPreview with a custom Next button, then moves it through
     * the controls on each press of that button.
     */
    private void startTooltip() {
        Button button = new Button(activity);
        button.setBackgroundColor(Color.parseColor("#3042EF"));
        button.setTextColor(Color.WHITE);

        TextPaint paint = new TextPaint();
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen._15ssp));
        paint.setFakeBoldText(true);

        btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 12 dp in pixels, for example 36 px at density 3.
        int margin = Float.valueOf(getResources().getDisplayMetrics().density * 12).intValue();
        btnParams.setMargins(margin, margin, margin, margin);

        showcaseView = new ShowcaseView.Builder(activity, false).withMaterialShowcase()
                .singleShot(0L)
                .hideOnTouchOutside()
                .setStyle(R.style.CustomShowcaseTheme)
                .blockAllTouches()
                .replaceEndButton(button)
                .setContentTextPaint(paint)
                .setTarget(new ViewTarget(R.id.imgPreview, activity))
                .setContentText(activity.getString(R.string.show_case_studio))
                .setContentTitlePaint(paint)
                .build();
        showcaseView.setButtonText(activity.getString(R.string.next));
        showcaseView.setButtonPosition(btnParams);
        // Each press increments step first, so the first press shows step 1: capture (1), glitch
        // list (2), filter list (3), audio toggle (4), mode switch (5), touch mode with a Done
        // button (6), then hides at 7. If the gallery video is still loading when it hides, an
        // error is shown and the screen is popped.
        showcaseView.overrideButtonClick(view -> {
            step++;
            switch (step) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 7:
                    showcaseView.hide();
                    if (processing) {
                        Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                        try {
                            Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(frag.getClass().getName(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Advances the tooltip if it is showing, else closes an open effect panel, else asks to leave
     * through the exit dialog. The tooltip branch repeats the Next button handler in startTooltip
     * step for step.
     */
    public void intervalTooltip() {
        if (showcaseView != null && showcaseView.isShowing()) {
            step++;
            switch (step) {
                case 0:
                    showcaseView.setTarget(new ViewTarget(R.id.imgPreview, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_studio));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 1:
                    showcaseView.setTarget(new ViewTarget(R.id.imgCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_record));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 2:
                    showcaseView.setTarget(new ViewTarget(R.id.imgGlitchFx, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_glitch));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 3:
                    showcaseView.setTarget(new ViewTarget(R.id.imgFilter, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_filters));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 4:
                    showcaseView.setTarget(new ViewTarget(R.id.imgRecord, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_audio));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 5:
                    showcaseView.setTarget(new ViewTarget(R.id.imgSwitchCamera, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_camera_mode));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.next));
                    break;
                case 6:
                    showcaseView.setTarget(new ViewTarget(R.id.imgTouch, activity));
                    showcaseView.setContentText(activity.getString(R.string.show_case_touch_mode));
                    showcaseView.setButtonPosition(btnParams);
                    showcaseView.setButtonText(activity.getString(R.string.done));
                    break;
                case 7:
                    showcaseView.hide();
                    if (processing) {
                        Toast.makeText(activity, activity.getString(R.string.video_error), Toast.LENGTH_SHORT).show();
                        try {
                            Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                            activity.getSupportFragmentManager().popBackStack(frag.getClass().getName(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (showGlitchEffects) {
            showGlitchEffects = false;
            updateGlitchFx();
            rvFilter.setVisibility(View.GONE);

        } else if (showFilterEffects) {
            showFilterEffects = false;
            updateFilter();
            rvFilter.setVisibility(View.GONE);

        } else {
            showdialogExit();
        }
    }

    // Shows the recording time as mm:ss, once a second while recording.
    static class RecordTimerRunnable implements Runnable {
        private final GlitchCameraFragment fragment;

        RecordTimerRunnable(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Example: 125 s since recordTime shows 02:05.
            long seconds = (System.currentTimeMillis() - fragment.recordTime) / 1000;
            fragment.tvRecordVideo.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            // It reposts itself only while statusRecord is true; onFinish also removes any pending
            // post.
            if (fragment.statusRecord) {
                fragment.handler.postDelayed(this, 1000);
            }
        }
    }

    // The recorder's listener. After a stop asked for by the exit dialog, the screen is left.
    static class RecordListener implements IRecordListener {
        private final GlitchCameraFragment fragment;

        RecordListener(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            // Listener calls are moved to the UI thread because they change views and fragment
            // fields; the timer counts from the moment the recorder reports a start.
            fragment.activity.runOnUiThread(() -> {
                fragment.hideBtnRecord();
                fragment.setkeepScreenOn(true);
                fragment.recordTime = System.currentTimeMillis();
                fragment.handler.post(fragment.runnable);
            });
        }

        @Override
        public void onFinish() {
            fragment.activity.runOnUiThread(() -> {
                // Resets the recording flags before updatePreview, which then loads the new video
                // into the thumbnail.
                fragment.statusRecord = false;
                fragment.checkpause = false;
                fragment.handler.removeCallbacks(fragment.runnable);
                fragment.setkeepScreenOn(false);
                fragment.hideProgress();
                fragment.showBtnRecord();
                AppUtils.scanFiles(fragment.activity, new String[]{fragment.videoPath});
                fragment.updatePreview();
                // Reached after the exit dialog asked for a stop; the flag is cleared before
                // leaving.
                if (fragment.checkStopVideo) {
                    fragment.checkStopVideo = false;
                    try {
                        fragment.dismissAdDiaLog();
                        Fragment frag = fragment.activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
                        fragment.activity.getSupportFragmentManager().popBackStack(frag.getClass().getName(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // Resolves the gallery video's path, then builds the chain from it as loadImage does for a
    // picture. processing is cleared once it has loaded or failed.
    static class VideoLoadThread extends Thread {
        private final GlitchCameraFragment fragment;

        VideoLoadThread(GlitchCameraFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Path resolution runs on this thread; the chain itself is built on the UI thread.
            fragment.galleryVideoPath = FileUtils.getPath(fragment.activity, fragment.mediaUri);
            fragment.activity.runOnUiThread(() -> {
                try {
                    // Same chain shape as loadImage, with the video file as input; the video
                    // starts playing once the listener is attached.
                    fragment.chain = EZFilter.input(Uri.fromFile(new File(fragment.galleryVideoPath)))
                            .addFilter(fragment.currentEffect)
                            .addFilter(fragment.filterTable.get(fragment.filterIndex))
                            .enableRecord(StorageConfig.rootPath + "/GlitchVideoEffects/videoCamera2.mp4", true, true)
                            .into(fragment.surfaceView);
                    for (GLRender subfilter : fragment.chain.getEndPointRenders()) {
                        if (subfilter instanceof RecordableRender) {
                            fragment.hubBaseFilter = (RecordableRender) subfilter;
                        }
                    }
                    fragment.setOnFrameCallBack();
                    ((VideoInput) fragment.chain.getStartPointRender()).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                // Cleared whether or not the build succeeded, which unblocks capture and the
                // effect lists.
                fragment.processing = false;
            });
        }
    }
}
