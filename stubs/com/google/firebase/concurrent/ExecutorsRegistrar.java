// Stand-in for Firebase's shared executors: three scheduled executors, each made on first use.
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorsRegistrar {
    public static final LazyExecutor a = new LazyExecutor();
    public static final LazyExecutor b = new LazyExecutor();
    public static final LazyExecutor c = new LazyExecutor();

    public static final class LazyExecutor {
        private ScheduledExecutorService executor;

        public synchronized ScheduledExecutorService get() {
            if (executor == null) {
                // Each executor here has one thread, whereas Firebase's background and blocking
                // executors use thread pools.
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            return executor;
        }
    }
}
