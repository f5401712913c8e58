/*
 * A platform Fragment that holds one activity lifecycle callbacks listener.
 */
package unnamed;

import android.app.Application;
import android.app.Fragment;

public final class DispatchFragment extends Fragment {
    public Application.ActivityLifecycleCallbacks listener;
}
