package unnamed;

import android.app.Application;
import android.app.Fragment;

public final class DispatchFragment extends Fragment {
    public static int initMarker;

    public Application.ActivityLifecycleCallbacks listener;
}
