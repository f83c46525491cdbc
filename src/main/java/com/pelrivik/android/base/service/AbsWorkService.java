/*
 * Base class for the work service that the daemon keeps running. Each start, whether from
 * onStartCommand or onBind, first asks DaemonEnv to start WatchDogService and then consults the
 * subclass hooks. shouldStopService chooses between cancelWork and startWork, and isWorkRunning
 * prevents a second startWork while work is under way. When the service is destroyed or its task
 * is removed, stopWork runs and, if DaemonEnv is enabled, the watchdog is started again.
 */
package com.pelrivik.android.base.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pelrivik.android.base.utils.L;

import app.daemon.DaemonEnv;

public abstract class AbsWorkService extends Service {

    //是否 任务完成, 不再需要服务运行?
    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    //任务是否正在运行?
    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    //任务执行
    public abstract void startWork(Intent intent, int flags, int startId);

    //服务被销毁或任务被移除时回调
    public abstract void stopWork(Intent intent);

    //不再需要服务运行时回调
    public abstract void cancelWork(Intent intent, int flags, int startId);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return handleStart(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Runs the normal start logic with flags and startId of 0, then returns the binder that
        // the subclass creates.
        handleStart(intent, 0, 0);
        return createBinder(intent, null);
    }

    @Nullable
    public abstract IBinder createBinder(Intent intent, Void v);

    public int handleStart(Intent intent, int flags, int startId) {
        // The watchdog is started before any hook runs, on every start.
        DaemonEnv.startServiceMayBind(WatchDogService.class, AbsWorkService.class.getName() + " -> onStart()");

        Boolean shouldStop = shouldStopService(intent, flags, startId);
        // A null answer means neither cancel nor start.
        if (shouldStop != null) {
            if (shouldStop) { //无需运行
                handleStop(intent, flags, startId);
            } else {
                dispatchStart(intent, flags, startId);
            }
        }

        // START_STICKY is returned even after cancelling, so the system may recreate the service
        // after it is killed.
        return START_STICKY;
    }

    public void dispatchStart(Intent intent, int flags, int startId) {
        try {
            // shouldStopService is asked again here, so one start calls it twice; true ends the
            // start without work.
            Boolean stop = shouldStopService(intent, flags, startId);
            if (stop != null && stop) {
                return;
            }
            Boolean running = isWorkRunning(intent, flags, startId); //任务是否正在运行?
            // A null or false answer both count as not running, and startWork proceeds.
            if (running != null && running) {
                //正在运行,不process
                return;
            }
            startWork(intent, flags, startId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleStop(Intent intent, int flags, int startId) {
        cancelWork(intent, flags, startId);
    }

    /**
     * A null intent comes from onDestroy and a non-null one from onTaskRemoved, which the log
     * reports. stopWork runs even when the daemon is disabled.
     */
    public void handleEnd(Intent intent) {
        stopWork(intent);

        if (!DaemonEnv.enabled) {
            return;
        }
        L.log("LockApplication >>  AbsWorkService -> onEnd -> from ? " +
                (intent == null ? "onDestroy" : "onTaskRemoved") + "  startServiceMayBind : " + DaemonEnv.workServiceClass.getName());
        DaemonEnv.startServiceMayBind(WatchDogService.class, AbsWorkService.class.getName() + " -> onEnd()");
    }

    @Override
    public void onDestroy() {
        handleEnd(null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        handleEnd(rootIntent);
    }
}
