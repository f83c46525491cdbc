package app.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppContext {

    public Application application;
    public Activity currentActivity;
    /**
     * Created at class load on the main looper; init replaces it with another handler on the same
     * looper.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppContext() {
    }

    public static final AppContext getInstance() {
        return AppContextHolder.getInstance();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public void init(final Application application) {
        this.application = application;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Context getApplicationContext() {
        return application;
    }

    // 仅当传入的是当前 activity 时才清空
    public void clearCurrentActivity(Activity activity) {
        // Reference compare: a late call for an older activity leaves a newer current activity in
        // place.
        if (currentActivity != activity) return;
        currentActivity = null;
    }

    public static class AppContextHolder {
        public static final AppContext instance = new AppContext();

        public static AppContext getInstance() {
            return instance;
        }
    }

    /**
     * Posts the Runnable to the main thread handler.
     *
     * @param task task/runnable to post
     * @return {@code false} if there is no main handler, {@code true} otherwise
     */
    public static boolean post(Runnable task) {
        // Read once so the null check and the post use the same handler even if the field is
        // reassigned.
        Handler handlerLocal = mainHandler;
        if (handlerLocal == null) {
            return false;
        }
        handlerLocal.post(task);
        // Handler.post's result is ignored, so true only means a handler existed.
        return true;
    }

    /**
     * Posts the Runnable to the main thread handler after the given delay.
     *
     * @param task  task/runnable to post
     * @param delay delay in milliseconds
     * @return {@code false} if there is no main handler, {@code true} otherwise
     */
    public static boolean postDelayed(Runnable task, long delay) {
        Handler handlerLocal = mainHandler;
        if (handlerLocal == null) {
            return false;
        }
        handlerLocal.postDelayed(task, delay);
        return true;
    }
}
