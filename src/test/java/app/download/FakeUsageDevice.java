/*
 * Fakes the data-usage side of a device for Robolectric tests. install registers a binder service,
 * built from dynamic proxies, under the network stats name; the framework's NetworkStatsManager
 * then reads the records that addUsage puts in a static list. grantUsageAccess and installApp set
 * the app-op, a usage-stats entry and package entries. Records are filtered by network type and
 * time for each query.
 */
package app.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Process;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Test device for data usage: a network stats service ("netstats") that answers the framework's
 * NetworkStatsManager from the usage records a test adds, usage access, and installed apps.
 */
public final class FakeUsageDevice {

  /** {networkType (ConnectivityManager.TYPE_*), uid, time, rxBytes, txBytes} */
  private static final List<long[]> records = new ArrayList<>();

  private FakeUsageDevice() {}

  /** Registers the stats service; call before the code under test first asks for it. */
  public static void install() {
    // The record list is static, so it is emptied here to keep usage from an earlier test out of
    // this one.
    records.clear();
    // Only three session methods get answers and every other call returns null; argument positions
    // follow the interface's parameter order.
    INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(
        FakeUsageDevice.class.getClassLoader(), new Class<?>[] {INetworkStatsSession.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getDeviceSummaryForNetwork":
              // -1 stands for one device-wide entry per matching record; null asks for one entry
              // per record's uid.
              return summary((NetworkTemplate) args[0], -1, (long) args[1], (long) args[2]);
            case "getSummaryForAllUid":
              return summary((NetworkTemplate) args[0], null, (long) args[1], (long) args[2]);
            case "getHistoryIntervalForUid":
              return history((NetworkTemplate) args[0], (int) args[1], (long) args[5], (long) args[6]);
            default:
              return null;
          }
        });
    INetworkStatsService service = (INetworkStatsService) Proxy.newProxyInstance(
        FakeUsageDevice.class.getClassLoader(), new Class<?>[] {INetworkStatsService.class},
        (proxy, method, args) -> "openSessionForUsageStats".equals(method.getName()) ? session : null);
    // NetworkStatsManager looks the service up under this name, so it must be registered before
    // its first use.
    ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
  }

  public static void addUsage(int networkType, int uid, long time, long rxBytes, long txBytes) {
    records.add(new long[] {networkType, uid, time, rxBytes, txBytes});
  }

  /** Usage access as the settings screen gives it: the app-op allowed and usage stats readable. */
  public static void grantUsageAccess() {
    Application app = RuntimeEnvironment.getApplication();
    // Usage access needs both parts: the app-op set to allowed and a daily usage-stats entry for
    // the app covering the last minute.
    shadowOf(app.getSystemService(AppOpsManager.class))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    long now = System.currentTimeMillis();
    shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
        ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
            .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).build());
  }

  public static void installApp(String packageName, String label, int uid) {
    ApplicationInfo info = new ApplicationInfo();
    info.packageName = packageName;
    info.uid = uid;
    // nonLocalizedLabel is what loadLabel returns for this package.
    info.nonLocalizedLabel = label;
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = packageName;
    packageInfo.applicationInfo = info;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
  }

  private static boolean matches(long[] record, NetworkTemplate template, long start, long end) {
    // Only Wi-Fi templates map to TYPE_WIFI; every other match rule is treated as mobile.
    int type = template.getMatchRule() == NetworkTemplate.MATCH_WIFI
        ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
    // Start is inclusive and end is exclusive: with start 1000 and end 2000, a record at 1000
    // counts and one at 2000 does not.
    return record[0] == type && record[2] >= start && record[2] < end;
  }

  /** uid -1: everything as one device entry; null: one entry per record's uid. */
  private static NetworkStats summary(NetworkTemplate template, Integer uid, long start, long end) {
    // insertEntry returns the stats to keep using, hence the reassignment. Each matching record is
    // its own entry with 1 packet each way and 0 operations; two records of 100 and 200 received
    // bytes sum to 300.
    NetworkStats stats = new NetworkStats(0L, 10);
    for (long[] r : records) {
      if (matches(r, template, start, end)) {
        // Any non-null uid, not only -1, maps to UID_ALL.
        int entryUid = uid == null ? (int) r[1] : NetworkStats.UID_ALL;
        stats = stats.insertEntry(null, entryUid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, r[3], 1, r[4], 1, 0);
      }
    }
    return stats;
  }

  private static NetworkStatsHistory history(NetworkTemplate template, int uid, long start, long end) {
    // One-hour buckets with room for 10; each matching record for the uid is added at its own
    // time.
    NetworkStatsHistory.Builder builder = new NetworkStatsHistory.Builder(3_600_000L, 10);
    for (long[] r : records) {
      if (r[1] == uid && matches(r, template, start, end)) {
        builder.addEntry(new NetworkStatsHistory.Entry(r[2], 0, r[3], 1, r[4], 1, 0));
      }
    }
    return builder.build();
  }
}
