/*
 * A watchdog service that keeps DaemonEnv.workServiceClass running. startWatchDog, reached from
 * onStartCommand or onBind, sets up periodic wake-ups that start the work service: a JobScheduler
 * job from Lollipop on, a repeating AlarmManager alarm before that, plus an in-process RxJava
 * interval in both cases. The static intervalDisposable makes only the first start set up the
 * timers while its subscription is alive. A Messenger channel lets a client send a message with
 * what 100 and a replyTo. That messenger is kept in the static clientMessenger, which
 * sendMessageToClient uses for status strings from this class, the receivers and the job.
 */
package com.pelrivik.android.base.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pelrivik.android.base.utils.L;

import app.daemon.DaemonEnv;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class WatchDogService extends Service {
    /**
     * 闹钟
     */
    public static PendingIntent alarmIntent;

    /**
     * 定时服务
     */
    public static Disposable intervalDisposable;

    /**
     * Null until a client's first what-100 message arrives. It is static so that static senders
     * and other classes can reach it.
     */
    public static Messenger clientMessenger;
    /**
     * 发送消息 的类 byMessenger
     */
    public Messenger messenger = new Messenger(new IncomingHandler());

    public static Messenger getClientMessenger() {
        return clientMessenger;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        L.log("WatchDogService ->  onBind");
        sendMessageToClient("WatchDogService ->  onBind()");
        // A bind also sets up the watchdog, with flags and startId of 0.
        startWatchDog(intent, 0, 0);
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.log("LockApplication", "WatchDogService -> onCreate()");
        sendMessageToClient("WatchDogService -> onCreate()");


    }

    @Override
    public void onDestroy() {
        L.log("WatchDogService ->  onDestroy");
        sendMessageToClient(" WatchDogService -> onDestroy()");
        // A null intent marks this path as onDestroy; handleEnd then starts both services again.
        handleEnd(null);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        L.log("WatchDogService -> onStartCommand");
        sendMessageToClient("WatchDogService -> onStartCommand()");
       
        return startWatchDog(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        L.log("WatchDogService -> onTaskRemoved()");
        sendMessageToClient(" WatchDogService -> onTaskRemoved()");
        handleEnd(rootIntent);
    }

    public static Messenger setClientMessenger(Messenger messenger) {
        clientMessenger = messenger;
        return clientMessenger;
    }

    @SuppressLint("MissingPermission")
    public final int startWatchDog(Intent intent, int flags, int startId) {
        L.log("LockApplication >> WatchDogService -> onStart");
        // When disabled, returns START_STICKY without scheduling anything.
        if (!DaemonEnv.enabled) {
            return START_STICKY;
        }
        // The guard on the shared interval subscription stops a repeat start from scheduling
        // everything again.
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            return START_STICKY;
        }

        // Up to API 24, the service calls startForeground with id 2 and an empty Notification.
        // From JELLY_BEAN_MR2 it then starts WatchDogNotificationService, which uses the same id.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            try {
                startForeground(2, new Notification());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                DaemonEnv.startService(new Intent(DaemonEnv.appContext, WatchDogNotificationService.class));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobInfo.Builder builder = new JobInfo.Builder(2,
                        new ComponentName(DaemonEnv.appContext, JobSchedulerService.class));
                // Uses the configured interval in milliseconds; from N on, the next line replaces
                // it with the platform minimum period and flex.
                builder.setPeriodic(DaemonEnv.getWakeInterval());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                }
                // A persisted job stays scheduled across device reboots.
                builder.setPersisted(true);
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                Intent workIntent = new Intent(DaemonEnv.appContext, DaemonEnv.workServiceClass);
                // Request code 2 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
                // updates its extras.
                alarmIntent = PendingIntent.getService(DaemonEnv.appContext, 2, workIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                long triggerAtTime = System.currentTimeMillis();
                // The first trigger comes one interval after now, then repeats every interval.
                // With an interval of 360000 ms at time T, it fires at T+360000, then T+720000,
                // and so on.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime + DaemonEnv.getWakeInterval(), DaemonEnv.getWakeInterval(), alarmIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Emits first after one interval and then every interval, only while this process lives.
        // Each emission starts the work service.
        intervalDisposable = Observable.interval(DaemonEnv.getWakeInterval(), TimeUnit.MILLISECONDS)
                .subscribe(time -> {

                    L.log("WatchDogService -> startServiceMayBind:" + DaemonEnv.workServiceClass.getName() + "  WakeUpInterval = " + DaemonEnv.getWakeInterval() + "毫秒");
                    sendMessageToClient(" WatchDogService interval  -> startServiceMayBind:" + DaemonEnv.workServiceClass.getName());
                    DaemonEnv.startServiceMayBind(DaemonEnv.workServiceClass, "WatchDogService -> onStart() -> Observable.interval");

                }, e -> {
                    e.printStackTrace();
                });

        L.log("LockApplication >> WatchDogService -> onStart -> setComponentEnabledSetting: " + DaemonEnv.workServiceClass.getName());
        try {
            // Marks the work service component as enabled without killing the app, which undoes
            // any earlier disabled state.
            getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), DaemonEnv.workServiceClass.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * Unless disabled, starts both the work service and this watchdog again.
     */
    public void handleEnd(Intent intent) {
        L.log("WatchDogService ->  onEnd");
        if (!DaemonEnv.enabled) {
            return;
        }
        sendMessageToClient(" WatchDogService -> onEnd -> startServiceMayBind:" + DaemonEnv.workServiceClass.getName());
        DaemonEnv.startServiceMayBind(DaemonEnv.workServiceClass, " WatchDogService -> onEnd()");
        DaemonEnv.startServiceMayBind(WatchDogService.class, " WatchDogService -> onEnd()");
    }

    /**
     * 向客户端发送消息
     */
    public static void sendMessageToClient(String msg) {

        //有可能 onCreate 的时候还没有通信过
        try {
            // With no client connected yet, the message is dropped silently.
            if (clientMessenger == null) {
                return;
            }
            //创建消息
            Message message = Message.obtain();
            // Uses code 100, the same code that IncomingHandler accepts.
            message.what = 100;
            //消息的传递
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            message.setData(bundle);
            L.log("Messenger", "send message to client: I am  WatchDogService  sendMsgToClinet");

            // If the send fails, for example because the client is gone, the error is logged and
            // clientMessenger is kept as it was.
            clientMessenger.send(message);
        } catch (Exception e) {
            L.log("Messenger", "send message to client err : " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Calls startForeground with id 2, the same id as the watchdog's notification, and stops
     * itself in the same call.
     */
    public static class WatchDogNotificationService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                startForeground(2, new Notification());
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return START_STICKY;
        }


        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * Created on the thread that builds the service, so incoming messages are handled on that
     * thread's Looper.
     */
    public static class IncomingHandler extends Handler {
        public IncomingHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 100 is handled; every other message is ignored after the superclass call.
            if (msg.what == 100) {
                String client = msg.getData().getString("msg");
                L.log("Messenger", "receive message from client:" + client);

                //保存客户端通信对象
                setClientMessenger(msg.replyTo);

                //返回消息给客户端
                Message message = Message.obtain();
                message.what = 100;
                Bundle bundle = new Bundle();
                bundle.putString("msg", client);
                message.setData(bundle);
                try {
                    // Echoes the client's own string back to the messenger just saved. A message
                    // without replyTo leaves it null, and the resulting exception is caught below.
                    getClientMessenger().send(message);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
