/*
 * Lists the names of the files in the saved video folder or the saved photo folder under the
 * storage root. The boolean argument picks the folder, the files are sorted newest first, and
 * their names fill a plain one-line list.
 */
package app.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glitch.camera.base.BaseFragment;
import app.glitch.camera.config.StorageConfig;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The saved videos or photos, newest first.
 */
public class StudioFragment extends BaseFragment {
    public static final String VIDEO_KEY = "VIDEO";

    public static StudioFragment newInstance(boolean video) {
        StudioFragment fragment = new StudioFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(VIDEO_KEY, video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String folder = requireArguments().getBoolean(VIDEO_KEY) ? "/GlitchVideoEffects/Video/" : "/GlitchVideoEffects/Photo/";
        File[] files = new File(StorageConfig.rootPath, folder).listFiles();
        // listFiles gives null when the folder does not exist or cannot be read. That case becomes
        // an empty list, so the screen shows no rows instead of failing.
        List<File> media = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        // The whole comparator is reversed, so later modification times come first. Files with the
        // same time fall in reverse name order, for example b.jpg before a.jpg.
        media.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        List<String> names = new ArrayList<>();
        for (File file : media) {
            names.add(file.getName());
        }
        ListView listView = view.findViewById(R.id.lvMedia);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
    }
}
