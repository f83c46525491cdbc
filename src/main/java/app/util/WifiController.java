/*
 * Turns Wi-Fi on, first turning a hotspot off when needed, and chooses between
 * NetworkUtils.setWifiEnabled and the svc shell command. The shared instance is built at class
 * load: the constructor sets needsRootToggle from SDK level and vendor, then derives
 * wifiEnabledCache from it, so that order must hold. enableWifi reads both flags plus
 * preferSvcToggle. Each toggle goes through runWithTiming, which reports the elapsed time and
 * turns a thrown exception into false.
 */
package app.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.pelrivik.android.base.utils.L;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WIFI控制器
 *
 */
public class WifiController {

    /**
     * Hotspot states compared against NetworkUtils.getWifiApState(): enabling, enabled and
     * disabling.
     */
    public static int apStateEnabling = 11;
    public static int apStateEnabled = 12;
    public static int apStateDisabling = 13;

    public static WifiController instance = new WifiController();
    public WifiManager.LocalOnlyHotspotReservation hotspotReservation = null;

    public final AtomicBoolean needsRootToggle = new AtomicBoolean(false);
    public boolean preferSvcToggle = false;
    public final AtomicBoolean wifiEnabledCache = new AtomicBoolean(false);

    /**
     * 执行一次操作，并回调其耗时
     */
    public interface WifiOperation {
        void onTimed(long costMs);

        boolean execute();
    }

    public static WifiController getInstance() {
        return instance;
    }

    public WifiController() {
        detectToggleStrategy();
        refreshEnabledCache();
    }

    public boolean ensureWifiEnabled() {
        // One retry: if the first attempt fails while a hotspot is on, the hotspot is turned off
        // and Wi-Fi is tried once more; otherwise the first result stands.
        if (!this.enableWifi(false)) {
            if (NetworkUtils.isWifiApEnabled()) {
                NetworkUtils.setWifiApEnabled(false);
                return this.enableWifi(false);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void setWifiEnabled(final boolean enabled) {
        L.info("setWifiEnabled - -m35099d");
        // The svc path reports success as soon as the command is passed on, and this method drops
        // that result anyway.
        this.runWithTiming(new WifiOperation() {
            @Override
            public boolean execute() {
                if (enabled) {
                    NetworkUtils.execShellCommand("svc wifi enable");
                    return true;
                } else {
                    NetworkUtils.execShellCommand("svc wifi disable");
                    return true;
                }
            }

            @Override
            public void onTimed(long costMs) {
            }
        });
        L.info("setWifiEnabled - -m35099d   end");

    }

    public void refreshEnabledCache() {
        // Must run after detectToggleStrategy. A root-toggle device always clears the flag; other
        // devices take NetworkUtils.needsVivoXiaomiWorkaround().
        if (this.needsRootToggle.get()) {
            this.wifiEnabledCache.set(false);
        } else {
            this.wifiEnabledCache.set(NetworkUtils.needsVivoXiaomiWorkaround());
        }

    }

    public void detectToggleStrategy() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Only API 21 through 27 can need the root toggle. There, Oppo, Huawei or Honor, OnePlus,
        // Google, Meizu, Nubia and HTC always do; Samsung does except on API 26, Qiku only below
        // 26, and ZTE only on 26 and 27. A Samsung device on API 26 falls through to the Qiku and
        // ZTE checks.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && sdkInt <= Build.VERSION_CODES.O_MR1) {
            if (!NetworkUtils.isOppo() && !NetworkUtils.isHuaweiOrHonor() && !NetworkUtils.isOnePlus() &&
                    !NetworkUtils.isGoogle() && !NetworkUtils.isMeizu() && !NetworkUtils.isNubia() &&
                    !NetworkUtils.isHtc()) {
                if (NetworkUtils.isSamsung() && sdkInt != Build.VERSION_CODES.O) {
                    this.needsRootToggle.set(true);
                } else {
                    if (NetworkUtils.isQiku() && sdkInt < Build.VERSION_CODES.O) {
                        this.needsRootToggle.set(true);
                    } else if (NetworkUtils.isZte() && sdkInt >= Build.VERSION_CODES.O) {
                        this.needsRootToggle.set(true);
                    } else {
                        this.needsRootToggle.set(false);
                    }

                }
            } else {
                this.needsRootToggle.set(true);
            }
        } else {
            this.needsRootToggle.set(false);
        }
    }

    public boolean stopHotspot() {
        // A hotspot that is still enabling is left alone and reported as stopped.
        if (NetworkUtils.getWifiApState() == apStateEnabling) {
            return true;
        } else {
            WifiManager wm = NetworkUtils.getWifiManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean stopped = false;

                try {
                    // From O up, calls stopSoftAp by reflection and then closes any local-only
                    // reservation; closing a reservation counts as stopped even if the reflection
                    // call failed.
                    Method stopSoftAp = wm.getClass().getDeclaredMethod("stopSoftAp");
                    stopped = (Boolean) stopSoftAp.invoke(wm);
                } catch (Exception ignored) {
                    // ignore
                }

                try {
                    if (this.hotspotReservation == null) {
                        return stopped;
                    }

                    this.hotspotReservation.close();
                    this.hotspotReservation = null;
                    stopped = true;
                } catch (Throwable ignored) {
                    return stopped;
                }

                return stopped;
            } else {
                try {
                    // Below O, switches the hotspot off through setWifiApEnabled by reflection,
                    // with the current AP configuration. If reflection fails, the method still
                    // returns true.
                    Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                    return (Boolean) method.invoke(wm, NetworkUtils.getWifiApConfiguration(), false);
                } catch (Exception ignored) {
                    // ignore
                }

                return true;
            }
        }
    }

    public boolean setWifiEnabledByCommand(final boolean enabled) {
        L.info("setWifiEnabled - -m35102c");
        return this.runWithTiming(new WifiOperation() {
            @Override
            public boolean execute() {
                return NetworkUtils.setWifiEnabled(enabled);
            }

            @Override
            public void onTimed(long costMs) {
                NetworkUtils.noop(costMs, 1000);
            }
        });
    }

    public boolean enableWifi(boolean ensureEnable) {
        WifiManager wm = NetworkUtils.getWifiManager();
        // Wi-Fi that is already on returns true at once. With ensureEnable false, the only other
        // path is the setWifiEnabled command.
        if (NetworkUtils.isWifiEnabledSafe()) {
            return true;
        } else {
            if (!ensureEnable) {
                return this.setWifiEnabledByCommand(true);
            } else {
                // When the flag is set and the hotspot is enabled or disabling, a successful stop
                // ends the call with true on Xiaomi, and on vivo from O up, without toggling
                // Wi-Fi. Elsewhere the method goes on to toggle.
                if (this.wifiEnabledCache.get()) {
                    int state = NetworkUtils.getWifiApState();
                    if (state == apStateDisabling || state == apStateEnabled) {
                        if (this.stopHotspot()) {
                            if (NetworkUtils.isXiaomi()) {
                                return true;
                            }

                            if (NetworkUtils.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                return true;
                            }
                        }
                    }
                }

                // The svc path is taken when the device needs the root toggle, or when
                // preferSvcToggle is set on vivo; that path always returns true.
                if (!this.needsRootToggle.get() && (!this.preferSvcToggle || !NetworkUtils.isVivo())) {
                    return this.setWifiEnabledByCommand(true);
                }
                this.setWifiEnabled(true);
                return true;
            }
        }
    }


    public final boolean runWithTiming(final WifiOperation op) {
        long start = SystemClock.uptimeMillis();
        boolean result = false;

        try {
            result = op.execute();
        } catch (Throwable ignored) {
            // ignore
        }

        try {
            // onTimed runs even when execute threw, with the time up to the failure. uptimeMillis
            // does not count deep sleep.
            op.onTimed(SystemClock.uptimeMillis() - start);
        } catch (Throwable ignored) {
            // ignore
        }

        return result;
    }
}
