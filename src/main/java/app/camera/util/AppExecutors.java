package app.camera.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The SDK's shared executors; diskIO runs one task at a time, off the main thread. */
public final class AppExecutors {
    private static volatile AppExecutors instance;
    public final Executor diskIO = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }
}
