/*
 * Takes a snapshot of device, app and user properties at construction, for attaching to report
 * requests. toJson gives the properties snake_case keys. toString joins the same pairs for
 * RequestBuilder's signature input, so its order and format affect every signature.
 */
package agent.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import app.util.AppUtils;
import app.util.DeviceUtils;
import app.util.NetworkUtils;
import app.tracking.common.locale.LocaleUtils;

import java.util.Locale;

public class DeviceInfo {
    public int os;
    public String deviceId;
    public String guid;
    public String userId;
    public String ip;
    public String deviceModel;
    public String brand;
    /**
     * Stays empty unless READ_PHONE_STATE is granted and the lookup succeeds; it is sent under the
     * key carrier.
     */
    public String subscriberId = "";
    public String sysLang;
    public String networkType;
    public String appLang;
    public String sysVersion;
    public String appVersion;
    public int screenWidth;
    public int screenHeight;
    public String memory;
    public String storage;
    public String channel;
    public String packageName;

    public DeviceInfo(Context context) {
        os = 1;
        deviceId = NetworkUtils.getDeviceId(context);
        guid = Agent.getAdvertisingId(context);
        userId = Agent.getUserId(context);
        ip = NetworkUtils.getIpInfo(context).ip;
        deviceModel = NetworkUtils.getDeviceModel();
        brand = Build.BRAND;
        if (PermissionUtils.hasPermissions(context, new String[]{"android.permission.READ_PHONE_STATE"})) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception from the telephony lookup is ignored, leaving the empty default.
                subscriberId = manager.getSubscriberId();
            } catch (Exception ignore) {
            }
        }
        sysLang = LocaleUtils.getSystemLanguage();
        networkType = NetworkUtils.getNetworkType(context);
        appLang = Agent.getLanguage(context);
        // The API level number, not the release name.
        sysVersion = String.valueOf(Build.VERSION.SDK_INT);
        appVersion = String.valueOf(AppUtils.getVersionCode(context));
        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);
        memory = formatSize(Agent.getMemorySize(context));
        storage = formatSize(Agent.getStorageSize(context));
        channel = Agent.getChannel(context);
        if (context != null) {
            // packageName stays null when no context is given.
            packageName = context.getPackageName();
        }
    }

    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("os", os);
        obj.addProperty("device_id", deviceId);
        obj.addProperty("guid", guid);
        obj.addProperty("user_id", userId);
        obj.addProperty("ip", ip);
        obj.addProperty("device_model", deviceModel);
        obj.addProperty("brand", brand);
        obj.addProperty("carrier", subscriberId);
        obj.addProperty("sys_lang", sysLang);
        obj.addProperty("network_type", networkType);
        obj.addProperty("app_lang", appLang);
        obj.addProperty("sys_version", sysVersion);
        obj.addProperty("app_version", appVersion);
        obj.addProperty("screen_width", screenWidth);
        obj.addProperty("screen_height", screenHeight);
        obj.addProperty("memory", memory);
        obj.addProperty("storage", storage);
        obj.addProperty("channel", channel);
        obj.addProperty("package_name", packageName);
        return obj;
    }

    @Override
    public String toString() {
        // Pairs are joined with no separator between them; RequestBuilder embeds this string, so
        // any change here changes the signature.
        return "os=" + os
                + "device_id=" + deviceId
                + "guid=" + guid
                + "user_id=" + userId
                + "ip=" + ip
                + "device_model=" + deviceModel
                + "brand=" + brand
                + "carrier=" + subscriberId
                + "sys_lang=" + sysLang
                + "network_type=" + networkType
                + "app_lang=" + appLang
                + "sys_version=" + sysVersion
                + "app_version=" + appVersion
                + "screen_width=" + screenWidth
                + "screen_height=" + screenHeight
                + "memory=" + memory
                + "storage=" + storage
                + "channel=" + channel
                + "package_name=" + packageName;
    }

    // Bytes to GB with two decimals.
    public static String formatSize(long size) {
        try {
            // 1.073741824E9 is 2^30 bytes per GB, so 3,221,225,472 bytes gives "3.00"; the English
            // locale keeps the decimal point a dot.
            double s = size / 1.073741824E9;
            return String.format(Locale.ENGLISH, "%.2f", s);
        } catch (Throwable e) {
            return "";
        }
    }
}
