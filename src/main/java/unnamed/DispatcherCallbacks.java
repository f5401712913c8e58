package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.lifecycle.Lifecycle;

public final class DispatcherCallbacks extends ActivityCallbacksAdapter {
    final AppLifecycleOwner owner;

    public DispatcherCallbacks(AppLifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        activity.getClass();
        if (Build.VERSION.SDK_INT < 29) {
            int marker = DispatchFragment.initMarker;
            Fragment findFragmentByTag = activity.getFragmentManager().findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");
            findFragmentByTag.getClass();
            ((DispatchFragment) findFragmentByTag).listener = this.owner.initListener;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        activity.getClass();
        AppLifecycleOwner owner = this.owner;
        int i = owner.resumedCount - 1;
        owner.resumedCount = i;
        if (i == 0) {
            Handler handler = owner.handler;
            handler.getClass();
            handler.postDelayed(owner.pauseRunnable, 700L);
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
        AppLifecycleOwner owner = this.owner;
        int i = owner.startedCount - 1;
        owner.startedCount = i;
        if (i == 0 && owner.pauseSent) {
            owner.registry.handleEvent(Lifecycle.Event.ON_STOP);
            owner.stopSent = true;
        }
    }
}
