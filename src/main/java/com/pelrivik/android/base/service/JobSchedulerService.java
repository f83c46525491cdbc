/*
 * A periodic job that WatchDogService schedules. Each run, if DaemonEnv is enabled, it logs,
 * reports to the bound client through WatchDogService.sendMessageToClient, and starts
 * DaemonEnv.workServiceClass.
 */
package com.pelrivik.android.base.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.pelrivik.android.base.utils.L;

import app.daemon.DaemonEnv;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (!DaemonEnv.enabled) {
            // When disabled, the job does nothing and reports it has finished.
            return false;
        }
        L.log("LockApplication >>", " JobSchedulerService -> onStartJob -> startServiceMayBind: "
                + DaemonEnv.workServiceClass.getName());
        WatchDogService.sendMessageToClient(" JobSchedulerService -> onStartJob -> startServiceMayBind: "
                + DaemonEnv.workServiceClass.getName());
        DaemonEnv.startServiceMayBind(DaemonEnv.workServiceClass, "JobSchedulerService -> onStartJob()");
        // false means the job finished at return; the periodic schedule keeps running on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the system not to reschedule a run that was stopped early.
        return false;
    }
}
