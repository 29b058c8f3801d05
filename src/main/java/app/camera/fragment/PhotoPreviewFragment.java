/*
 * Shows one saved photo. newInstance puts the path and display name into the argument bundle,
 * onCreateView inflates the layout, and onViewCreated reads both values back, shows the name and
 * decodes the file through BitmapLoader. The fragment must be made through newInstance, since
 * requireArguments throws when no bundle was set.
 */
package app.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.camera.base.BaseFragment;
import app.glitch.camera.util.BitmapLoader;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

/**
 * Shows one saved photo and its name.
 */
public class PhotoPreviewFragment extends BaseFragment {
    public static final String PATH_KEY = "PATH";
    public static final String NAME_KEY = "NAME";

    public static PhotoPreviewFragment newInstance(String path, String name) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH_KEY, path);
        bundle.putString(NAME_KEY, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView name = view.findViewById(R.id.tvName);
        name.setText(requireArguments().getString(NAME_KEY));
        ImageView photo = view.findViewById(R.id.imgPhoto);
        // The screen's pixel width is the target, so a large photo is decoded scaled down to near
        // that width. A null path or an unreadable file gives a null bitmap, which leaves the
        // image view empty.
        int width = getResources().getDisplayMetrics().widthPixels;
        photo.setImageBitmap(new BitmapLoader(activity).loadBitmap(requireArguments().getString(PATH_KEY), width));
    }
}
