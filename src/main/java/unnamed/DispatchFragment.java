package unnamed;

import android.app.Application;
import android.app.Fragment;

/** The fragment that reports its activity's lifecycle below API 29. */
public final class DispatchFragment extends Fragment {
    public static int initMarker;

    public Application.ActivityLifecycleCallbacks listener;
}
