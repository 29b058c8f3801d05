/*
 * Plays one saved video. newInstance stores the path and name as arguments, onCreateView inflates
 * the layout, and onViewCreated shows the name and hands the path to a VideoView that starts at
 * once.
 */
package app.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.camera.base.BaseFragment;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

/**
 * Plays one saved video and shows its name.
 */
public class VideoPreviewFragment extends BaseFragment {
    public static final String PATH_KEY = "PATH";
    public static final String NAME_KEY = "NAME";

    // The screens pass false as the third argument, and nothing they hold says what it sets, so it
    // is taken and left unused.
    public static VideoPreviewFragment newInstance(String path, String name, boolean unused) {
        // Only the path and name go into the bundle, under the same key strings
        // PhotoPreviewFragment uses.
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH_KEY, path);
        bundle.putString(NAME_KEY, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView name = view.findViewById(R.id.tvName);
        name.setText(requireArguments().getString(NAME_KEY));
        VideoView videoView = view.findViewById(R.id.videoView);
        // VideoView prepares the file asynchronously. Calling start() before it is ready marks
        // that playback should begin once preparation ends, so no wait is needed here.
        videoView.setVideoPath(requireArguments().getString(PATH_KEY));
        videoView.start();
    }
}
