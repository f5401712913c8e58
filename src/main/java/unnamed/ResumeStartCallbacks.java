package unnamed;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;

public final class ResumeStartCallbacks extends ActivityCallbacksAdapter {
    final AppLifecycleOwner this$0;

    public ResumeStartCallbacks(AppLifecycleOwner owner) {
        this.this$0 = owner;
    }

    @Override
    public final void onActivityPostResumed(Activity activity) {
        activity.getClass();
        this.this$0.activityResumed();
    }

    @Override
    public final void onActivityPostStarted(Activity activity) {
        activity.getClass();
        AppLifecycleOwner owner = this.this$0;
        int i = owner.startedCount + 1;
        owner.startedCount = i;
        if (i == 1 && owner.stopSent) {
            owner.registry.handleEvent(Lifecycle.Event.ON_START);
            owner.stopSent = false;
        }
    }
}
