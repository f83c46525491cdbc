/*
 * Static helpers for connectivity state, device identity, manufacturer detection, Wi-Fi and
 * hotspot control, and running a shell command. The connectivity checks read ConnectivityManager's
 * active network. Every manufacturer check funnels into isManufacturerOrBrandMatch. The hotspot
 * helpers reach hidden WifiManager methods by reflection and share the static wifiManager, which
 * getWifiManager assigns, so getWifiManager must run before them. Most methods catch failures and
 * return false, -1, "", "none" or null instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.common.base.AppContext;

import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public final class NetworkUtils {
    /**
     * Null until getWifiManager runs. isWifiApEnabled, getWifiApState, getWifiApConfiguration,
     * setWifiApEnabled and isWifiEnabledSafe dereference it inside their try blocks and so return
     * their fallback values.
     */
    public static WifiManager wifiManager;

    
    public static boolean hasSimCard(Context context) {
        boolean hasSIMCard = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            // Only ABSENT and UNKNOWN count as "no SIM". Every other state, for example
            // PIN_REQUIRED or NOT_READY, counts as a SIM being present.
            switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                hasSIMCard = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                hasSIMCard = false;
                break;
            default:
                hasSIMCard = true;
                break;
            }
            if (hasSIMCard) {
                Log.d("try", "有SIM卡");
            } else {
                Log.d("try", "无SIM卡");
            }
            return hasSIMCard;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hasSIMCard;
    }
    
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mgr.getActiveNetworkInfo();
                // isAvailable is looser than isConnected, so a network that is still connecting
                // already counts; getNetworkType below can report "none" at the same moment.
                return info != null && info.isAvailable();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * The device id reported to the analytics SDK is Settings.Secure.ANDROID_ID; "" if it cannot
     * be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID is mapped to "" so callers never get null.
            return id == null ? "" : id;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static class IpInfo {
        public String ip = "";
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback (Wi-Fi or mobile). ip
     * stays "" when there is none.
     */
    public static IpInfo getIpInfo(Context context) {
        IpInfo info = new IpInfo();
        try {
            // Interfaces are taken in enumeration order, and the first matching address wins; a
            // null enumeration throws inside the try and leaves ip as "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device that has only IPv6 addresses yields
                    // "".
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        info.ip = address.getHostAddress();
                        return info;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * "wifi", "mobile" or "none" from the active network; any connected non-Wi-Fi network counts
     * as mobile.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mgr.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected type other than TYPE_WIFI, for example Ethernet, is reported as
            // "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "none";
    }

    public static boolean isSamsung(){
        return isManufacturerOrBrandMatch(new String[]{"samsung"});
    }

    
    public static boolean isHuaweiOrHonor(){
        return isManufacturerOrBrandMatch(new String[]{"huawei","honor"});
    }

    
    public static boolean isMeizu(){
        return isManufacturerOrBrandMatch(new String[]{"meizu"});
    }

    
    public static boolean isMobileDataEnabled() {
        try {
            // Uses the global context from Utils rather than a parameter, so Utils must have a
            // context before this runs.
            TelephonyManager telephonyManager = (TelephonyManager) Utils.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return false;
            }

            //android 8.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.isDataEnabled();
            } else {
                // Below API 26, isDataEnabled is not public, so the hidden getDataEnabled is
                // looked up by reflection. getDeclaredMethod only sees methods declared on the
                // runtime class itself. Any failure falls through to false.
                Method method = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
                if (method != null) {
                    return (boolean) method.invoke(telephonyManager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static WifiConfiguration getWifiApConfiguration() {
        try {
            // Reflective call to a hidden WifiManager method; any failure returns null.
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            return (WifiConfiguration) method.invoke(wifiManager);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean isWifiApEnabled() {
        boolean isWifiApEnabled = false;
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            // Failures are swallowed without logging, so false means either "off" or "could not
            // query".
            isWifiApEnabled = (boolean) method.invoke(wifiManager);
        } catch (Exception e) {
        }
        return isWifiApEnabled;
    }
    
    public static int getWifiApState() {
        // -1 is the "could not read" result; any other value is whatever the hidden getWifiApState
        // returns.
        int apState = -1;
        try {
            Method getWifiApState = wifiManager
                    .getClass().getMethod("getWifiApState");
            apState = (Integer) getWifiApState.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apState;
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager mgr = (ConnectivityManager) Utils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                return false;
            }
            NetworkInfo info = mgr.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean isWifiEnabled() {
        WifiManager mgr = (WifiManager) Utils.getContext().getSystemService(Context.WIFI_SERVICE);
        if (mgr == null) {
            return false;
        }
        return mgr.isWifiEnabled();
    }

    public static void noop(final long feedId, int position) {
        
    }

    /**
     * Starts an sh process, writes cmd followed by exit, and concatenates its standard output
     * without line separators; for example, output lines "a" and "b" give "ab". Standard error is
     * not read. Failures return the output collected so far.
     */
    public static String execShellCommand(String cmd) {
        String result = "";
        DataOutputStream dos = null;
        DataInputStream dis = null;
        String line;
        try {
            Process p = Runtime.getRuntime().exec("sh");
            dos = new DataOutputStream(p.getOutputStream());
            dis = new DataInputStream(p.getInputStream());
            dos.writeBytes(cmd + "\n");
            dos.flush();
            // The exit line makes the shell terminate, so its stdout reaches end of stream and the
            // read loop below can finish.
            dos.writeBytes("exit\n");
            dos.flush();
            while ((line = dis.readLine()) != null) {
                result += line;
            }
            // Waits for the shell only after draining its output, so a large output cannot stall
            // the process on a full pipe before the wait.
            p.waitFor();
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (dis != null) {
                try {
                    dos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
                L.debug("Runtime err: " + e.getMessage());
            }
        }
        return result;
    }
    
    public static WifiManager getWifiManager() {
        try {
            // Fetches the service from the application context, so the cached static does not hold
            // on to an Activity; it also refreshes the shared field on every call.
            wifiManager = (WifiManager) Utils
                    .getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return wifiManager;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean isGoogle(){
        return isManufacturerOrBrandMatch(new String[]{"google"});
    }
    
    public static boolean isHtc(){
        return isManufacturerOrBrandMatch(new String[]{"htc"});
    }

    
    public static boolean isNubia(){
        return isManufacturerOrBrandMatch(new String[]{"nubia"});
    }
    
    public static boolean isOnePlus(){
        return isManufacturerOrBrandMatch(new String[]{"oneplus"});
    }
    
    public static boolean isQiku(){
        return isManufacturerOrBrandMatch(new String[]{"qiku"});
    }

    
    public static boolean isTargetSdkRestricted() {
        // Requires both the app's targetSdkVersion and the device to be above API 28. For example,
        // target 29 on an API 29 device gives true, and target 28 on the same device gives false.
        return AppContext.getInstance().getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P &&
                Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    
    public static boolean isVivo() {
        // Matches on any of three labels, so any one label matching both manufacturer and brand is
        // enough.
        return isManufacturerOrBrandMatch(new String[]{"vivo","bbk","iqoo"});
    }

    
    public static boolean isWifiEnabledSafe() {
        boolean enabled = false;
        try {
            enabled = wifiManager.isWifiEnabled();
        } catch (Throwable e) {
        }
        return enabled;
    }
    
    public static boolean setWifiApEnabled(boolean enabled){
        boolean success = false;
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Passes null as the configuration argument together with the requested state; a
            // failed or missing hidden method returns false.
            success = (boolean) method.invoke(wifiManager, null, enabled);
        } catch (Exception e) {
        }
        return success;
    }
    
    public static boolean setWifiEnabled(boolean enabled) {
        try {
            // When Wi-Fi is being turned on, the hotspot is switched off first; the result of that
            // call is ignored.
            if(enabled && isWifiApEnabled()) {
                setWifiApEnabled(false);
            }
        }catch (Throwable e){
            return false;
        }
        // Called outside the try, so an exception here reaches the caller; on API 29 and later,
        // apps targeting it get false from the platform.
        return wifiManager.setWifiEnabled(enabled);
    }

    
    public static boolean needsVivoXiaomiWorkaround() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Restricts the check to API 23 through 27. The first vendor check then applies on 24–27,
        // and the second on 23–25; for example, API 26 matches only the first.
        if (sdkInt <= Build.VERSION_CODES.LOLLIPOP_MR1 || sdkInt > Build.VERSION_CODES.O_MR1) return false;

        if (isVivo() && sdkInt > Build.VERSION_CODES.M) return true;
        if (isXiaomi() && sdkInt < Build.VERSION_CODES.O) return true;
        return false;
    }

    
    /**
     * A label matches only when both MANUFACTURER and BRAND contain it as a substring after
     * lowercasing. For example, with label "abc", manufacturer "ABC Inc" and brand "abcphone" give
     * true, but brand "other" gives false. A null array acts as no labels, and empty labels are
     * skipped.
     */
    public static boolean isManufacturerOrBrandMatch(String[] manufacturerOrBrand){
        if(manufacturerOrBrand == null){
            manufacturerOrBrand = new String[0];
        }
        
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        String brand = Build.BRAND.toLowerCase(Locale.getDefault());
        
        if(manufacturer == null) manufacturer = "";
        if(brand == null) brand = "";
        
        for (String originalLabel : manufacturerOrBrand) {
            if(!TextUtils.isEmpty(originalLabel)){
                String label = originalLabel.toLowerCase(Locale.getDefault());
                if(manufacturer.contains(label) && brand.contains(label)){
                    return true;
                }
            }
        }

        return false;
    }
    
    public static boolean isOppo(){
        return isManufacturerOrBrandMatch(new String[]{"oppo"});
    }

    
    public static boolean isXiaomi(){
        return isManufacturerOrBrandMatch(new String[]{"xiaomi"});
    }
    
    public static boolean isZte(){
        return isManufacturerOrBrandMatch(new String[]{"zte"});
    }
    
    public static void openWifiSettings(Activity activity, int requestCode) {
        // If nothing handles the Wi-Fi panel action, the method returns silently and no result is
        // ever delivered for requestCode.
        Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
        if (intent.resolveActivityInfo(activity.getPackageManager(),PackageManager.MATCH_DEFAULT_ONLY)!= null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
