package app.download;

import app.common.base.AppContext;
import o.c;
import o.n_2;
import o.v;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkHelper
{
    /**
     * Created lazily and replaced once shut down. It is volatile so a thread reading it outside
     * the lock sees a fully built pool.
     */
    public static volatile ExecutorService executor;
    public static volatile v client = new v();

    public static ExecutorService getExecutor()
    {
        if (executor == null || executor.isShutdown()) {
            synchronized (NetworkHelper.class) {
                if (executor == null || executor.isShutdown()) {
                    // With an unbounded queue the pool grows past its one core thread only when
                    // the queue is full, so tasks run one at a time.
                    executor = new ThreadPoolExecutor(1, 2, 30,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static v.b getDispatcher()
    {
        return getClient().q();
    }

    /**
     * Built lazily under the class lock, with the shared executor and a disk cache, whenever
     * client is null.
     */
    public static v getClient() {
        if (client == null) {
            synchronized (NetworkHelper.class) {
                if (client == null) {
                    v.b builder = new v.b();
                    builder.a(new n_2(getExecutor()));
                    builder.a(createHttpCache());
                    client = builder.a();
                }
            }
        }
        return client;
    }

    public static c createHttpCache() {
        // 10 * 1024 * 1024 = 10,485,760 bytes, kept in the app cache directory.
        final int CACHE_SIZE = 10 * 1024 * 1024; // 10 MB
        return new c(AppContext.getInstance().getApplication().getCacheDir(), CACHE_SIZE);
    }
}
