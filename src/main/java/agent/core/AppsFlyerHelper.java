/*
 * Sends AppsFlyer events for a signed-in user: a one-time sign-up event, a launch event at most
 * once per calendar day, a day-two retention event, and a one-time event for devices on API 23 or
 * higher. trackEvents is the entry point. Each sender uses a static running flag to block a second
 * concurrent send and a preference key to block repeats. The last three only run once isSignedUp
 * reports a recorded sign-up, and sendSignUp stores the sign-up date and install time they read.
 * Dates are compared as yyyymmdd integers or as calendar-day differences in the default time zone.
 */
package agent.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.pelrivik.android.base.utils.L;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.PrefsStore;

import bolts.Task;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppsFlyerHelper {
    /**
     * While false, trackEvents and the day-two task send nothing.
     */
    public static volatile boolean sdkInited = false;
    /**
     * In-memory mirror of the AF2_DAY2_RETENTION preference, so later calls in this process skip
     * the background task after a send.
     */
    public static volatile boolean day2Reported = false;
    /**
     * The running flags block a second call from starting the same send while one is in flight;
     * each is cleared when its task body finishes.
     */
    public static final AtomicBoolean day2Running = new AtomicBoolean(false);
    public static final AtomicBoolean android6Running = new AtomicBoolean(false);
    /**
     * Cached sign-up state; isSignedUp fills it from preferences, and sendSignUp sets it after
     * logging SIGN_UP.
     */
    public static final AtomicBoolean signedUpFlag = new AtomicBoolean(false);
    public static volatile boolean signUpRunning = false;
    public static volatile boolean launchRunning = false;

    public static void trackEvents(final Context context, final String userId) {
        // Bails out for an empty or "0" user id, a missing device id, or an uninitialised SDK.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return;
        }
        String deviceId = NetworkUtils.getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (!sdkInited) {
            return;
        }

        // Sign-up goes first. While it is still in flight, the next three calls find no recorded
        // sign-up and return, and sendSignUp re-runs them once it completes.
        logSignup(context, userId);
        trackLaunch(context, userId);
        trackDay2Retention(context, userId);
        trackAndroid6(context, userId);
    }

    public static void trackLaunch(Context context, String userId) {
        sendLaunch(context, userId);
    }

    public static void logSignup(Context context, String userId) {
        L.debug("AppsFlyerHelper", "afSignup: " + userId);
        sendSignUp(context, userId);
    }

    public static void trackDay2Retention(final Context context, final String userId) {
        // Cheap in-memory checks come before the preference read. day2Running is set before the
        // task starts, so a call made meanwhile is rejected.
        if (!day2Reported && !day2Running.get() && isSignedUp(context) && !TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            day2Running.set(true);
            Task task = Task.callInBackground(() -> {
                try {
                    // The preference is the lasting record, so a send from an earlier process run
                    // is honoured even when day2Reported is false.
                    final boolean sent = PrefsStore.get(context, "AF2_DAY2_RETENTION", false);
                    L.debug("AppsFlyerHelper", "daySecondRetention isInited " + sdkInited);
                    if (sdkInited && !sent) {
                        // A missing install date reads as 0, whose day difference from now is far
                        // above 1, so nothing is sent until sendSignUp has stored one.
                        long last = PrefsStore.get(context, "AF2_install_date", 0L);
                        // Fires only on the calendar day right after install; on later days the
                        // difference exceeds 1 and the event is skipped.
                        if (daysBetween(System.currentTimeMillis(), last) == 1) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("userid", userId);
                            params.put("deviceid", NetworkUtils.getDeviceId(context));
                            params.put("guid", Agent.getAdvertisingId(context));
                            AppsFlyerLib.getInstance().logEvent(context, "DAY2_RETENTION", params);
                            L.debug("AppsFlyerHelper", "DAY2_RETENTION");
                            PrefsStore.put(context, "AF2_DAY2_RETENTION", true);
                            day2Reported = true;
                            L.info("AppsFlyerHelper", "AppsFlyerLib trackEvent EVENT_DAY2_RETENTION");
                        }
                    }
                } catch (Exception e) {
                    L.debug("AppsFlyerHelper", "daySecondRetention Exception " + e.getMessage());
                }
                // Cleared on every path, including after a caught exception, so a later call can
                // try again.
                day2Running.set(false);
                return null;
            });
            if (task.getError() != null) {
                day2Running.set(false);
            }
        }
    }

    public static void trackAndroid6(final Context context, final String userId) {
        // Only devices on API 23 (M) or newer report this event.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (android6Running.get() || !isSignedUp(context) || TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return;
        }
        android6Running.set(true);
        // This preference makes the event a one-time send; when it is already set, the flag is
        // released at the end of the method.
        final boolean sent = PrefsStore.get(context, "AF2_ANDROID_6_AND_ABOVE", false);
        if (!sent) {
            // Runs on the UI thread after 3 seconds, and the flag stays set until then. An error
            // while logging is swallowed and leaves the preference unset, so a later call retries.
            Task task = Task.delay(3000).continueWith(delayed -> {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userid", userId);
                    params.put("deviceid", NetworkUtils.getDeviceId(context));
                    params.put("guid", Agent.getAdvertisingId(context));
                    params.put("version", AppUtils.getVersionCode(context));
                    AppsFlyerLib.getInstance().logEvent(context, "ANDROID_6_AND_ABOVE", params);
                    PrefsStore.put(context, "AF2_ANDROID_6_AND_ABOVE", true);
                    L.debug("AppsFlyerHelper", "ANDROID_6_AND_ABOVE");
                } catch (Throwable e) {
                }
                android6Running.set(false);
                return null;
            }, Task.UI_THREAD_EXECUTOR);
            // A scheduled continuation owns the flag and clears it itself, so return without
            // clearing it here.
            if (task.getError() == null) {
                return;
            }
        }
        android6Running.set(false);
    }

    public static void sendLaunch(final Context context, final String userId) {
        if (launchRunning || !isSignedUp(context) || TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return;
        }
        // Holds the yyyymmdd of the last launch send, so a second call on the same day does
        // nothing.
        int last = PrefsStore.get(context, "AF2_IGG_LAUNCH", 0);
        final int today = today();
        if (last != today) {
            launchRunning = true;
            // The Firebase app-instance id is fetched first and attached as ga4f_aiid when
            // non-empty; if the lookup fails, the launch is still logged without it.
            FirebaseAnalytics.getInstance(context).getAppInstanceId()
                    .addOnCompleteListener(task -> {
                        final Task launchTask = Task.callInBackground(() -> {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("deviceid", NetworkUtils.getDeviceId(context));
                                params.put("guid", Agent.getAdvertisingId(context));
                                params.put("userid", userId);
                                if (task.isSuccessful()) {
                                    String id = task.getResult();
                                    L.debug("AppsFlyerHelper", "ga4f_aiid:  " + id);
                                    if (!TextUtils.isEmpty(id)) {
                                        params.put("ga4f_aiid", id);
                                    }
                                } else {
                                    L.debug("AppsFlyerHelper", "get ga4f_aiid fail :  " + task.getException());
                                }
                                AppsFlyerLib.getInstance().logEvent(context, "IGG_LAUNCH", params);
                                L.debug("AppsFlyerHelper", "IGG_LAUNCH");
                                // Today is recorded only after logEvent returns, so a thrown error
                                // leaves the day unrecorded and the next call retries.
                                PrefsStore.put(context, "AF2_IGG_LAUNCH", today);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            launchRunning = false;
                            return null;
                        });
                        if (launchTask.getError() != null) {
                            launchRunning = false;
                        }
                    });
        }
    }

    public static void sendSignUp(final Context context, final String userId) {
        // Skipped once a sign-up is recorded, so SIGN_UP goes out once per install unless the
        // preferences are cleared.
        if (signUpRunning || isSignedUp(context) || TextUtils.isEmpty(userId) || "0".equals(userId)) {
            return;
        }
        signUpRunning = true;
        // The background task uses the application context, while the delayed follow-ups below get
        // the caller's context.
        final Context appCtx = AppUtils.getAppContext(context);
        Task signUpTask = Task.callInBackground(() -> {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("userid", userId);
                params.put("deviceid", NetworkUtils.getDeviceId(appCtx));
                params.put("guid", Agent.getAdvertisingId(appCtx));
                params.put("version", AppUtils.getVersionCode(appCtx));
                AppsFlyerLib.getInstance().logEvent(appCtx, "SIGN_UP", params);
                // AF2_SIGN_UP gets the yyyymmdd date, which isSignedUp reads as non-zero;
                // AF2_install_date gets the millisecond time that the day-two check measures from.
                PrefsStore.put(appCtx, "AF2_SIGN_UP", today());
                PrefsStore.put(appCtx, "AF2_install_date", System.currentTimeMillis());
                signedUpFlag.set(true);
                L.debug("AppsFlyerHelper", "SIGN_UP");
                // After 2 seconds the other senders run again, since sign-up was not yet recorded
                // when trackEvents first called them.
                Task.delay(2000).continueWith(task -> {
                    sendLaunch(context, userId);
                    trackAndroid6(context, userId);
                    trackDay2Retention(context, userId);
                    return null;
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
            signUpRunning = false;
            return null;
        });
        if (signUpTask.getError() != null) {
            signUpRunning = false;
        }
    }

    public static boolean isSignedUp(final Context context) {
        if (!signedUpFlag.get()) {
            // Once the flag is true, preferences are no longer read; the default 0 means no
            // sign-up.
            signedUpFlag.set(PrefsStore.get(context, "AF2_SIGN_UP", 0) != 0);
        }
        return signedUpFlag.get();
    }

    public static int today() {
        return toDateInt(System.currentTimeMillis());
    }

    public static int toDateInt(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1. In year Y, month index 2 and day 5 give
        // Y*10000 + 305, so the integers sort in date order.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        return year * 10000 + month * 100 + day;
    }

    /**
     * Difference in calendar days, in the default time zone. For example, day 45 minus day 44
     * gives 1, and December 31 to January 1 of the next year gives 1 too.
     */
    public static int daysBetween(long laterMillis, long earlierMillis) {
        // Both times are read in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(laterMillis);
        int yearDay1 = calendar.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(earlierMillis);
        int yearDay2 = calendar.get(Calendar.DAY_OF_YEAR);
        // Walks the earlier date forward a year at a time, subtracting that year's length (365 or
        // 366) so both day numbers count from the start of the later year. An earlier day 365 of a
        // 365-day year becomes 0, and a later day 1 then yields 1. If the earlier time is actually
        // the later one, the loop does not run and the result can be negative.
        for (; calendar.get(Calendar.YEAR) < year1; calendar.add(Calendar.YEAR, 1)) {
            yearDay2 -= calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return yearDay1 - yearDay2;
    }
}
