/*
 * Per-activity callbacks that tell the owner after each resume and count each start. They send
 * ON_START only for the first start after an ON_STOP was sent.
 */
package unnamed;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;

public final class ResumeStartCallbacks extends ActivityCallbacksAdapter {
    final AppLifecycleOwner owner;

    public ResumeStartCallbacks(AppLifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityPostResumed(Activity activity) {
        activity.getClass();
        this.owner.activityResumed();
    }

    @Override
    public final void onActivityPostStarted(Activity activity) {
        activity.getClass();
        owner.startedCount++;
        // Example: the count goes from 0 to 1 after a stop was sent, so ON_START fires once and
        // the flag clears.
        if (owner.startedCount == 1 && owner.stopSent) {
            owner.registry.handleEvent(Lifecycle.Event.ON_START);
            owner.stopSent = false;
        }
    }
}
