package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

/**
 * The lifecycle of the whole process: started while any activity is started, resumed while any is
 * resumed. Pause and stop are sent 700 ms late, so that a configuration change sends neither.
 */
public final class AppLifecycleOwner {
    public int startedCount;
    public int resumedCount;
    // Both start as sent, so the first start and resume are reported.
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public Handler handler;
    public final Registry registry = new Registry();
    public final Application.ActivityLifecycleCallbacks initListener = new ResumeStartCallbacks(this);
    public final Runnable pauseRunnable = () -> {
        if (resumedCount == 0) {
            pauseSent = true;
            registry.handleEvent(Lifecycle.Event.ON_PAUSE);
        }
        if (startedCount == 0 && pauseSent) {
            registry.handleEvent(Lifecycle.Event.ON_STOP);
            stopSent = true;
        }
    };

    public void attach(Context context) {
        handler = new Handler(Looper.getMainLooper());
        registry.handleEvent(Lifecycle.Event.ON_CREATE);
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new DispatcherCallbacks(this));
    }

    public void activityResumed() {
        resumedCount++;
        if (resumedCount == 1) {
            if (pauseSent) {
                registry.handleEvent(Lifecycle.Event.ON_RESUME);
                pauseSent = false;
            } else {
                handler.removeCallbacks(pauseRunnable);
            }
        }
    }

    public static final class Registry {
        public Lifecycle.State state = Lifecycle.State.INITIALIZED;

        public void handleEvent(Lifecycle.Event event) {
            state = event.getTargetState();
        }
    }
}
