/*
 * Provides one shared OkHttpClient, built lazily with a 10 MB disk cache in the app's cache
 * directory and a Dispatcher that runs on a shared executor. Both are created with double-checked
 * locking on the class, and the volatile fields publish each instance to other threads.
 */
package app.download;

import app.common.base.AppContext;
import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkHelper
{
    public static volatile ExecutorService executor;
    public static volatile OkHttpClient client;

    public static ExecutorService getExecutor()
    {
        if (executor == null || executor.isShutdown()) {
            synchronized (NetworkHelper.class) {
                if (executor == null || executor.isShutdown()) {
                    // With an unbounded queue the pool never grows past its one core thread, so
                    // dispatched calls run one at a time. A shut-down executor is replaced on the
                    // next call.
                    executor = new ThreadPoolExecutor(1, 2, 30,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static OkHttpClient.Builder newClientBuilder()
    {
        // newBuilder keeps the shared client's dispatcher, cache and connection pool, so derived
        // clients reuse them.
        return getClient().newBuilder();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (NetworkHelper.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.dispatcher(new Dispatcher(getExecutor()));
                    builder.cache(createHttpCache());
                    client = builder.build();
                }
            }
        }
        return client;
    }

    public static Cache createHttpCache() {
        final int CACHE_SIZE = 10 * 1024 * 1024; // 10 MB
        return new Cache(AppContext.getInstance().getApplication().getCacheDir(), CACHE_SIZE);
    }
}
