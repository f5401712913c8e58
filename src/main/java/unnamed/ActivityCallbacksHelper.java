/*
 * Registers lifecycle callbacks on one activity rather than on its whole application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public final class ActivityCallbacksHelper {
    public static void register(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }
}
