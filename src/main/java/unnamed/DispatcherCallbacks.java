/*
 * Activity callbacks that keep the owner's resumed and started counts and turn a drop to zero into
 * an app-level lifecycle step. On pre-create it registers a ResumeStartCallbacks for the activity,
 * and that object handles the increments.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import androidx.lifecycle.Lifecycle;

public final class DispatcherCallbacks extends ActivityCallbacksAdapter {
    final AppLifecycleOwner owner;

    public DispatcherCallbacks(AppLifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        // Below API 29 there is no pre-create callback, so the report fragment found by its tag
        // gets the owner's listener instead.
        if (Build.VERSION.SDK_INT < 29) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            ((DispatchFragment) fragment).listener = this.owner.initListener;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        activity.getClass();
        owner.resumedCount--;
        if (owner.resumedCount == 0) {
            // When no activity is left resumed, the pause runnable is posted through the owner's
            // handler 700 ms later instead of running at once.
            owner.handler.postDelayed(owner.pauseRunnable, 700L);
        }
    }

    @Override
    public final void onActivityPreCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        ActivityCallbacksHelper.register(activity, new ResumeStartCallbacks(this.owner));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        activity.getClass();
        owner.startedCount--;
        // ON_STOP is sent only after the pause has gone out, which keeps pause before stop;
        // stopSent then lets the next first start send ON_START.
        if (owner.startedCount == 0 && owner.pauseSent) {
            owner.registry.handleEvent(Lifecycle.Event.ON_STOP);
            owner.stopSent = true;
        }
    }
}
