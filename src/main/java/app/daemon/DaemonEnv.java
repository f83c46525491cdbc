package app.daemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrivik.android.base.service.AbsWorkService;
import com.pelrivik.android.base.service.WatchDogService;
import com.pelrivik.android.base.utils.L;

import app.util.ServiceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide static state for starting and binding the keep-alive services. Every start method
 * does nothing until init has set enabled to true.
 */
public final class DaemonEnv {
    @Nullable
    public static Messenger watchDogMessenger;
    /**
     * The watchdog's replies arrive here, because the connected message sets replyTo to this
     * messenger. The no-argument Handler binds to the looper of the thread that first loads this
     * class, so that thread needs a looper.
     */
    public static Messenger localMessenger = new Messenger(new MessageHandler());
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    public static int wakeIntervalMillis = 3 * 60 * 1000; // 3分钟
    public static boolean enabled;
    public static Context appContext;
    /**
     * Holds at most one connection per service class. An entry is added once the bind is made,
     * and it is removed on disconnect before the rebind.
     */
    public static final Map<Class<? extends Service>, ServiceConnection>
            bindConnections = new HashMap<>();
    public static Class<? extends AbsWorkService> workServiceClass;

    @Nullable
    public static Messenger getWatchDogMessenger() {
        return watchDogMessenger;
    }

    public static Messenger getLocalMessenger() {
        return localMessenger;
    }

    /**
     * 唤醒间隔，最小为 1 分钟
     */
    public static int getWakeInterval() {
        // Raises the stored value to at least 60000 ms, so a configured 30000 reads back as 60000.
        // The field itself keeps the raw value.
        return Math.max(wakeIntervalMillis, 60 * 1000);
    }

    public static Messenger setWatchDogMessenger(@Nullable Messenger messenger) {
        watchDogMessenger = messenger;
        return messenger;
    }

    /**
     * Before init the request is dropped. Any start failure is swallowed, so callers get no signal
     * either way.
     */
    public static void startService(Intent service) {
        if (!enabled) {
            //not enable , 不启动servcie
            return;
        }

        try {
            appContext.startService(service);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * 配置Daemon运行必要的几个参数
     *
     * @param targetClass       实现 AbsWorkService 的子类
     * @param wakeIntervalMills 唤醒间隔，为 null 时保持默认值
     */
    public static void init(@NonNull Context context,
            @NonNull Class<? extends AbsWorkService> targetClass,
            @Nullable Integer wakeIntervalMills) {
        // Each call replaces the context and target class. A null interval keeps whatever value
        // was set before; it does not reset to 180000.
        appContext = context;
        workServiceClass = targetClass;

        if (null != wakeIntervalMills) {
            DaemonEnv.wakeIntervalMillis = wakeIntervalMills;
        }

        // Set last, so the start methods stay no-ops until the context and class are assigned.
        enabled = true;
    }

    /**
     * 启动相关保护Service服务
     * 已在运行的服务不再启动；WatchDogService 在运行时仍会绑定，除非来自 AbsWorkService 的 onStart
     *
     * @param serviceClass 待启动的Service
     */
    public static void startServiceMayBind(@NonNull final Class<? extends Service> serviceClass,
            String from) {
        if (!enabled) {
            //not enable , 不启动service
            return;
        }
        boolean isRuning = ServiceUtils
                .isServiceRunning(appContext, serviceClass.getName());
        L.debug("LockApplication >> DaemonEnv -> startServiceMayBind : " + serviceClass.getName()
                + " isRuning = " + isRuning);
        // A running service is skipped, except the watchdog, which is still bound so this process
        // gets its messenger. A call whose from equals AbsWorkService's class name followed by "
        // -> onStart()" skips even the watchdog.
        if (isRuning && (!serviceClass.equals(WatchDogService.class)
                || (AbsWorkService.class.getName() + " -> onStart()").equals(from))) {
            return;
        }

        try {
            final Intent intent = new Intent(appContext, serviceClass);
            if (serviceClass.equals(WatchDogService.class)) {//暂时只处理守护进程bindService的逻辑
                // The map is filled as soon as the bind is made, so calls made before the
                // connection arrives do not bind again with a new connection object.
                if (null == bindConnections.get(serviceClass)) {
                    ServiceConnection connection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(final ComponentName name,
                                final IBinder service) {
                            //监听运行
                            setWatchDogMessenger(new Messenger(service));
                            // Code 100 is the same code MessageHandler logs, and the text travels
                            // under the "msg" key.
                            Message msg = Message.obtain();
                            msg.what = 100;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "DaemonEnv > bindService WatchDogService from " + from);
                            msg.setData(bundle);
                            msg.replyTo = getLocalMessenger();
                            try {
                                getWatchDogMessenger().send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Registered here too, since a disconnect removes the entry before
                            // its rebind.
                            bindConnections.put(serviceClass, this);
                        }

                        @Override
                        public void onServiceDisconnected(final ComponentName name) {
                            // Drops the entry, then rebinds with the same intent and this same
                            // connection to bring the watchdog back, unless init state has been
                            // disabled meanwhile.
                            bindConnections.remove(serviceClass);

                            if (!enabled) {
                                //not enable , 不启动servcie
                                return;
                            }

                            try {
                                appContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
                            } catch (Throwable tr) {
                                tr.printStackTrace();
                            }
                        }

                        @Override
                        public void onBindingDied(final ComponentName name) {
                            // A dead binding is handled exactly like a disconnect, which means a
                            // rebind.
                            this.onServiceDisconnected(name);
                        }
                    };
                    if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        bindConnections.put(serviceClass, connection);
                    }
                }
            } else {
                L.debug("LockApplication  DaemonEnv -> startServiceMayBind -> startForegroundServiceSafely: " + serviceClass.getName());
                startForegroundServiceSafely(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 8 以上通过 bindService 启动服务，以下直接 startService。
     * 启动时的异常会被catch住，不会抛出到外面.
     *
     * @param service 待启动服务的Intent
     */
    public static void startForegroundServiceSafely(Intent service) {
        if (!enabled) {
            //not enable , 不启动servcie
            return;
        }

        try {
            // On API 26 and up, binding with BIND_AUTO_CREATE creates the service without the
            // background-start limits that apply to startService. The connection is never stored
            // or unbound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                L.debug("LockApplication DaemonEnv ->  startForegroundServiceSafely  ->  bindService : "
                        + service.getComponent());
                //直接bindService处理
                appContext.bindService(service, new ServiceConnection() {

                    @Override
                    public void onServiceConnected(final ComponentName name,
                            final IBinder service) {
                        //do nothong
                    }

                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        //do nothong
                    }
                }, Context.BIND_AUTO_CREATE);
            } else {
                appContext.startService(service);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    public static class MessageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Only code 100 is logged; other codes reach just the base handler.
            if (msg.what == 100) {
                L.debug("Messengerreceive message from Watch procress " + "log : " + msg.getData()
                        .getString("msg"));
            }
        }
    }
}
