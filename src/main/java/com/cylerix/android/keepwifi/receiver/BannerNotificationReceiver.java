/*
 * Handles two broadcast actions tied to a banner notification. The tap action launches the app
 * with mode and source extras and then dismisses the notification. The cancel action only
 * dismisses it. Both paths cancel notification id 1108 through cancelBannerNotification, so that
 * id has to match the one the notification was posted with. Other actions are ignored, and an
 * intent with no action makes action.equals throw.
 */
package com.cylerix.android.keepwifi.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepwifi.ui.MainActivity;
import com.cylerix.android.keepwifi.ui.SplashActivity;
import com.pelrivik.android.base.BaseApplication;
import com.pelrivik.android.base.utils.L;

import app.download.SplashConfig;

public class BannerNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.log("BannerNotificationReceiver action=" + action);
        //点击跳到应用
        if (action.equals("com.cylerix.android.keepclean.wifierror")) {
            // Opens SplashActivity only when SplashConfig.shouldShowSplash() is true and debug is
            // off. Otherwise it goes straight to MainActivity.
            Intent launchIntent = new Intent(context, SplashConfig.shouldShowSplash() && !BaseApplication.debugEnabled ? SplashActivity.class : MainActivity.class);
            // Mode and source values are only passed along under these keys for the launched
            // activity to read; nothing here interprets them.
            launchIntent.putExtra("intent_param_mode", 12);
            launchIntent.putExtra("intent_param_from", 4);
            // A receiver's Context is not an Activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK here.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            cancelBannerNotification(context, intent);
        } else if (action.equals("com.cylerix.android.keepclean.bannernoti.cancel")) {
            cancelBannerNotification(context, intent);
        }
    }

    /**
     * 取消通知
     */
    public final void cancelBannerNotification(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any exception from the service lookup or the cancel is printed and swallowed, so a
            // failed dismissal never undoes the launch that already happened.
            notificationManager.cancel(1108);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
