package app.camera.util;

import androidx.fragment.app.Fragment;

/** The base of the SDK's screens. */
public abstract class BaseFragment extends Fragment {
}
