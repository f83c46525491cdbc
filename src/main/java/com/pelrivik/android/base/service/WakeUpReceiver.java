/*
 * Two broadcast receivers with the same behaviour. When DaemonEnv is enabled, each logs the
 * action, reports to the WatchDogService client and starts DaemonEnv.workServiceClass. The intent
 * action is only logged, so every broadcast that reaches either receiver triggers the same start.
 */
package com.pelrivik.android.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivik.android.base.utils.L;

import app.daemon.DaemonEnv;

public class WakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When disabled, every broadcast is ignored before the intent is read.
        if (!DaemonEnv.enabled) {
            return;
        }
        L.log("LockApplication >>", " WakeUpReceiver -> onReceive ->  action = " + intent.getAction()
                + "  startServiceMayBind:" + DaemonEnv.workServiceClass.getName());
        WatchDogService.sendMessageToClient(" WakeUpReceiver -> onReceive -> startServiceMayBind:"
                + DaemonEnv.workServiceClass.getName());
        DaemonEnv.startServiceMayBind(DaemonEnv.workServiceClass, "WakeUpReceiver -> onReceive()");
    }

    /**
     * Differs from the outer receiver only in its log and message text; it reads the action once
     * and reuses it in both strings.
     */
    public static class WakeUpAutoStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DaemonEnv.enabled) {
                return;
            }
            String action = intent.getAction();
            L.log("LockApplication >>", "WakeUpAutoStartReceiver -> onReceive -> action = " + action
                    + "  startServiceMayBind:" + DaemonEnv.workServiceClass.getName());
            WatchDogService.sendMessageToClient(" WakeUpAutoStartReceiver -> onReceive -> action = " + action
                    + "  startServiceMayBind:" + DaemonEnv.workServiceClass.getName());
            DaemonEnv.startServiceMayBind(DaemonEnv.workServiceClass, "WakeUpAutoStartReceiver -> onReceive()");
        }
    }
}
