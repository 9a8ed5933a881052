/*
 * A lazily made singleton that hands out one cached thread pool, which makes threads on demand and
 * reuses idle ones.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared background executor.
 */
public class AppExecutors {

    private static AppExecutors instance;
    private final Executor background = Executors.newCachedThreadPool();

    /**
     * synchronized keeps two first callers from each building a pool.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor background() {
        return background;
    }
}
