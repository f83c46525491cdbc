/*
 * Holds process-wide tracking settings on one shared Agent and reads device memory and storage
 * totals. Each setting is read from PrefsStore on first request and kept in a field, and the
 * memory and storage totals are cached under their own preference keys. Binding a user id saves it
 * if it is non-empty, then after a 650 ms delay runs a helper call and initSdks(true). initSdks
 * builds install, register, interaction-launch and launch events and passes each one to
 * dispatchEvent. dispatchEvent drops null events and any event the interceptor accepts, and
 * reports the rest with the stored context, so context must be set before events are dispatched or
 * flushed.
 */
package agent.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import app.util.PrefsStore;

import app.tracking.agent.support.config.SdkConfig;

import stats.event.InteractLaunchEvent;
import stats.event.InstallEvent;
import stats.event.LaunchEvent;
import stats.event.RegisterEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Agent {
    /**
     * Created eagerly when the class loads. getInstance and every static getter go through this
     * object, though the public constructor still allows other instances.
     */
    public static final Agent instance = new Agent();

    /**
     * Read by bindUserId, initSdks, flush and dispatchEvent. Nothing in this class assigns it, so
     * it stays null until it is set from outside.
     */
    public Context context;
    public String language;
    public String appKey;
    public String channel;
    public String url;
    public int appId;
    /**
     * When it is set, any event it accepts is dropped by dispatchEvent instead of being reported.
     */
    public AgentFilter interceptor;
    public String userId;
    public String identifier;
    /**
     * Returned by getTimeZone; no method here changes it.
     */
    public String timeZone = "GMT-5";
    /**
     * Static cache shared by all instances, where an empty value counts as not loaded.
     */
    public static String advertisingId = null;

    public static String getAdvertisingId(Context context) {
        // An empty stored value keeps the cache empty, so PrefsStore is read again on every call
        // until a non-empty id has been saved.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = PrefsStore.get(context, "AdvertisingId", "");
            return advertisingId;
        }
        return advertisingId;
    }

    public static long getMemorySize(Context context) {
        // Zero marks the size as not cached. readMemTotal also returns zero when it fails, so a
        // failed read is never stored and is tried again on the next call.
        long memorySize = PrefsStore.get(context, "memory", 0L);
        if (memorySize == 0) {
            // Also catches unchecked exceptions that readMemTotal lets through, such as a first
            // line without the expected label; the result then stays zero.
            try {
                memorySize = readMemTotal(context);
                if (memorySize != 0) {
                    PrefsStore.put(context, "memory", memorySize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return memorySize;
    }

    public static long getStorageSize(Context context) {
        // Only zero counts as uncached here, matching getMemorySize. The -1 of a failed read is
        // not persisted, so it is retried on the next call.
        long storageSize = PrefsStore.get(context, "storage", 0L);
        if (storageSize == 0) {
            try {
                storageSize = getTotalStorage();
                if (storageSize > 0) {
                    PrefsStore.put(context, "storage", storageSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return storageSize;
    }

    public static long readMemTotal(Context context) {
        long memTotal = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(
                    fileReader, 2048);
            // Only the first line is read, so the total must appear on it.
            String line = reader.readLine(); // meminfo
            // indexOf returns -1 when the label is missing, and substring then throws an unchecked
            // exception that the IOException catch below does not handle.
            line = line.substring(line.indexOf("MemTotal:"));
            reader.close();

            // Every run of non-digits is removed, so "MemTotal:  3882620 kB" becomes "3882620".
            line = line.replaceAll("\\D+", "");
            // The figure is in kilobytes. Multiplying by 1024L makes the product a long, so
            // 3882620 gives 3975802880 bytes without int overflow, though the digits must still
            // fit in an int to parse.
            memTotal = Integer.parseInt(line) * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memTotal;
    }

    public Agent() {
    }

    public static Agent getInstance() {
        return instance;
    }

    public static int getAppId(Context context) {
        return getInstance().loadAppId(context);
    }

    public static String getLanguage(Context context) {
        return getInstance().loadLanguage(context);
    }

    public static String getUserId(Context context) {
        return getInstance().loadUserId(context);
    }

    public static String getAppKey(Context context) {
        return getInstance().loadAppKey(context);
    }

    public static String getChannel(Context context) {
        return getInstance().loadChannel(context);
    }

    public static String getUrl(Context context) {
        return getInstance().loadUrl(context);
    }

    public void bindUserId(String userId) {
        // The early return only happens when SdkConfig.debug is true; otherwise the id is still
        // set and saved with whatever context is present.
        if (context == null && SdkConfig.debug) {
            Log.e("IGGAgent", "Must Transfer IGGAgent.init() before this");
            return;
        }
        this.userId = userId;
        // saveUserId skips empty ids, so binding "" changes the field but leaves the stored id in
        // place.
        saveUserId(context);
        // The continuation uses the userId parameter, not the field, so a later bind cannot change
        // the id this run passes on. It then runs initSdks(true) for the bound user.
        Task.delay(650L).continueWith(task -> {
            AppsFlyerHelper.trackEvents(context, userId);
            initSdks(true);
            return null;
        });
        if (SdkConfig.debug) {
            Log.e("IGGAgent", "Bind userIdentifier success ");
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public final String loadLanguage(Context context) {
        // null means not loaded. The empty-string default is cached as well, so a value saved to
        // prefs after the first call is not picked up; the other string loaders below work the
        // same way.
        if (this.language == null) {
            this.language = PrefsStore.get(context, "language", "");
        }
        return this.language;
    }

    public final String loadUserId(Context context) {
        if (this.userId == null) {
            this.userId = PrefsStore.get(context, "userId", "");
        }
        return this.userId;
    }

    public final void saveUserId(Context context) {
        if (!TextUtils.isEmpty(this.userId)) {
            PrefsStore.put(context, "userId", this.userId);
        }
    }

    public final String loadAppKey(Context context) {
        if (this.appKey == null) {
            this.appKey = PrefsStore.get(context, "app_key", "");
        }
        return this.appKey;
    }


    public final String loadChannel(Context context) {
        if (this.channel == null) {
            this.channel = PrefsStore.get(context, "channel", "");
        }
        return this.channel;
    }


    public final String loadUrl(Context context) {
        if (this.url == null) {
            this.url = PrefsStore.get(context, "url", "");
        }
        return this.url;
    }

    /**
     * 判断外存储是否可用
     */
    public static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED passes, so read-only or removed storage makes getTotalStorage return
        // -1.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static long getTotalStorage() {
        // Stays -1 when storage is not mounted or StatFs throws.
        long totalSize = -1;
        try {
            if (isStorageMounted()) {
                File file = Environment.getExternalStorageDirectory();
                StatFs stat_fs = new StatFs(file.getPath());
                long block_size, block_count;
                // The long getters exist from API 18, and older releases use the int getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    block_size = stat_fs.getBlockSizeLong();
                    block_count = stat_fs.getBlockCountLong();
                } else {
                    block_size = stat_fs.getBlockSize();
                    block_count = stat_fs.getBlockCount();
                }
                // Both variables are long even on the int branch, so 4096-byte blocks times
                // 1000000 blocks give 4096000000 without overflow.
                totalSize = block_size * block_count;
            }
        } catch (Exception ex) {
        }
        return totalSize;
    }

    public final void initSdks(boolean isUserLoggedIn) {
        //Install和Register
        InstallEvent installEvent = new InstallEvent();
        dispatchEvent(installEvent);

        RegisterEvent registerEvent = new RegisterEvent();
        dispatchEvent(registerEvent);
        if (isUserLoggedIn) {
            // Only a call made for a bound user resets the launch time, and the reset happens
            // before the interaction-launch record is checked.
            InteractLaunchEvent.resetLaunchTime();
        }
        if (InteractLaunchEvent.isRecordEmpty(context)) {
            // Whatever createIfDue returns, including null, is passed on, because dispatchEvent
            // ignores null.
            BaseReportAgent interactLaunchEvent = InteractLaunchEvent.createIfDue(context);
            dispatchEvent(interactLaunchEvent);
        }

        LaunchEvent launchEvent = LaunchEvent.createThrottled(context, true);
        dispatchEvent(launchEvent);
    }

    public final int loadAppId(Context context) {
        // Unlike the string loaders, 0 is the not-loaded marker, so a missing key or a stored 0 is
        // read again on each call.
        if (this.appId == 0) {
            this.appId = PrefsStore.get(context, "app_id_new", 0);
        }
        return this.appId;
    }

    public void flush() {
        BehaviorUploader uploader = BehaviorUploader.getInstance();
        // Depends on the stored context, which must be set first.
        uploader.flush(context);
    }

    public void dispatchEvent(BaseReportAgent baseReportAgent) {
        if (baseReportAgent == null) {
            return;
        }
        // accept returning true means the event is intercepted and never reported.
        if (interceptor != null && interceptor.accept(baseReportAgent)) {
            Log.d("IGGAgent", "onEvent被拦截");
            return;
        }
        baseReportAgent.tryReport(context);
    }
}
