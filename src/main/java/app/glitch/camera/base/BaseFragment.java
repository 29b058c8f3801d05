/*
 * Gives each screen fragment an activity field. The field is filled in onAttach, so it is already
 * set when a subclass's onCreateView and onViewCreated run.
 */
package app.glitch.camera.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {
    public FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }
}
