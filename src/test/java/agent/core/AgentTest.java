/*
 * Exercises the report agent end to end under Robolectric. A local MockWebServer stands in for the
 * report endpoint: its dispatcher parses each JSON body into reports and answers code 0, or code 1
 * for rejected install reports. setUp points SdkInitializer at the server and clears the static
 * state of the agent, its events and the AppsFlyer helper, then marks today's interact-launch
 * report as sent. Each test then starts the SDK through ThrottledLog.init and polls reports until
 * the expected events arrive.
 */
package agent.core;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;
import app.log.ThrottledLog;
import app.sdk.core.SdkInitializer;
import app.util.PrefsStore;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stats.event.InstallEvent;
import stats.event.InteractLaunchEvent;
import stats.event.LaunchEvent;
import stats.event.RegisterEvent;

/** J32: the report agent the SDK start-up runs, against a local report server. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
  private final MockWebServer server = new MockWebServer();
  /**
   * Copy-on-write because the server thread appends while the test thread iterates in its polling
   * conditions.
   */
  private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
  /**
   * How many install reports to reject; with 1, the first install gets code 1 and the counter
   * drops to 0, so the resend gets code 0.
   */
  private final AtomicInteger installFailures = new AtomicInteger();

  @Before
  public void setUp() throws Exception {
    reset();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Every request body must be a JSON object; the report's event name sits in its first data
        // element.
        JsonObject report = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        reports.add(report);
        // getAndDecrement keeps falling below zero after the rejections run out, but every value
        // of 0 or less answers success.
        boolean fail = "install".equals(event(report)) && installFailures.getAndDecrement() > 0;
        return new MockResponse().setBody("{\"code\":" + (fail ? 1 : 0) + "}");
      }
    });
    server.start();
    // Fixing ANDROID_ID is what makes property.device_id equal "device-1".
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    // appId and appKey end up in the report as app_id "7" and as the secret appended to the signed
    // string.
    SdkInitializer.reportUrl = server.url("/report").toString();
    SdkInitializer.appId = 7;
    SdkInitializer.appKey = "secret";
    // What the agent keeps for the process from an earlier test.
    Agent.getInstance().userId = null;
    Agent.getInstance().language = null;
    InstallEvent.installPending = false;
    RegisterEvent.registerPending = false;
    LaunchEvent.lastLaunchTime = 0;
    InteractLaunchEvent.lastLaunchTime = 0;
    AppsFlyerHelper.signedUpFlag.set(false);
    AppsFlyerHelper.signUpRunning = false;
    AppsFlyerHelper.launchRunning = false;
    AppsFlyerHelper.android6Running.set(false);
    ThrottledLog.initialized = false;
    // Today's interact-launch report went out already: start-up sends install, register and launch.
    PrefsStore.putString(app(), "RECORD_DAY_INTERACT_", "sent");
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void startUpPostsSignedReportsAndTheInstallReportOnlyOnce() throws Exception {
    ThrottledLog.init(app()); // as WifiApp.onCreate does
    // Start-up counts as finished when exactly install, register and launch have arrived and
    // INSTALL_TIME has been stored.
    waitFor(() -> events().size() == 3 && events().containsAll(List.of("install", "register", "launch"))
        && PrefsStore.getLong(app(), "INSTALL_TIME", 0L) != 0L, 20);

    JsonObject launch = report("launch");
    assertEquals("7", launch.get("app_id").getAsString());
    assertEquals("1", launch.get("source").getAsString());
    assertEquals("md5", launch.get("sign_type").getAsString());
    assertEquals(16, launch.get("nonce_str").getAsString().length());
    JsonObject property = launch.getAsJsonObject("property");
    assertEquals("device-1", property.get("device_id").getAsString());
    assertEquals(app().getPackageName(), property.get("package_name").getAsString());
    // Property fields are joined as key=value in JSON order with no separator, and a JSON null is
    // written as "null", e.g. "device_id=device-1package_name=…".
    StringBuilder fields = new StringBuilder();
    for (Map.Entry<String, JsonElement> field : property.entrySet()) {
      fields.append(field.getKey()).append('=').append(field.getValue().isJsonNull() ? "null" : field.getValue().getAsString());
    }
    // The signed string lists top-level keys alphabetically: app_id, nonce_str, property in
    // braces, sign_type, source, timestamp, then the key "secret" appended. Its MD5 in lowercase
    // hex must equal sign.
    assertEquals(md5("app_id=7nonce_str=" + launch.get("nonce_str").getAsString() + "property={" + fields
        + "}sign_type=md5source=1timestamp=" + launch.get("timestamp").getAsString() + "secret"),
        launch.get("sign").getAsString());

    // A later start does not report the install again.
    int sent = server.getRequestCount();
    // A second start made after INSTALL_TIME is stored must add no requests at all within half a
    // second, install included.
    Agent.getInstance().initSdks(false);
    Thread.sleep(500);
    assertEquals(sent, server.getRequestCount());
    assertEquals(1, count("install"));
  }

  @Test
  public void aRejectedInstallReportIsSentAgain() throws Exception {
    // One rejection causes one resend, so exactly two install reports reach the server.
    installFailures.set(1);
    ThrottledLog.init(app());
    waitFor(() -> count("install") == 2 && PrefsStore.getLong(app(), "INSTALL_TIME", 0L) != 0L, 20);
  }

  @Test
  public void aBoundUserIsReportedAndGetsTheAttributionEvents() throws Exception {
    // LOGGED_EVENTS is static, so clearing it lets the order check below start from this test's
    // events.
    AppsFlyerLib.LOGGED_EVENTS.clear();
    ThrottledLog.init(app());
    waitFor(() -> count("launch") == 1, 20);
    // The user is bound only after the start-up launch report has arrived.
    Agent.getInstance().bindUserId("user-9");
    // Sign-up first; two seconds later the daily launch and the one-off Android 6+ events.
    waitFor(() -> attributionEvents().equals(List.of("SIGN_UP", "IGG_LAUNCH", "ANDROID_6_AND_ABOVE")), 20);
    AppsFlyerLib.LoggedEvent signUp = AppsFlyerLib.LOGGED_EVENTS.get(0);
    assertEquals("user-9", signUp.values.get("userid"));
    assertEquals("device-1", signUp.values.get("deviceid"));
    // The interact-launch and launch reports are sent again, now for this user.
    waitFor(() -> userEvents("user-9").containsAll(List.of("interact_launch", "launch")), 20);
  }

  @Test
  public void aLoggedEventWhoseBodyCannotBeBuiltIsSaved() {
    List<String> saved = new ArrayList<>();
    LaunchEvent event = new LaunchEvent() {
      // Building the body throws, and the exception message is what saveReport receives as its
      // reason.
      @Override public JsonArray buildRequestBody(Context context) { throw new IllegalStateException("no body"); }
      @Override public void saveReport(Context context, String reason) { saved.add(reason); }
      // Overridden to false so that sending stops at saving the report.
      @Override public boolean retryOnFailure() { return false; }
    };
    event.sendRequest(app());
    assertEquals(List.of("no body"), saved);
  }

  private static List<String> attributionEvents() {
    List<String> names = new ArrayList<>();
    for (AppsFlyerLib.LoggedEvent event : AppsFlyerLib.LOGGED_EVENTS) names.add(event.name);
    return names;
  }

  private static String event(JsonObject report) {
    // Throws if a report has no data array or no event field.
    return report.getAsJsonArray("data").get(0).getAsJsonObject().get("event").getAsString();
  }

  private List<String> events() {
    List<String> events = new ArrayList<>();
    for (JsonObject report : reports) events.add(event(report));
    return events;
  }

  private List<String> userEvents(String userId) {
    List<String> events = new ArrayList<>();
    for (JsonObject report : reports) {
      if (userId.equals(report.getAsJsonObject("property").get("user_id").getAsString())) events.add(event(report));
    }
    return events;
  }

  private long count(String event) {
    return events().stream().filter(event::equals).count();
  }

  private JsonObject report(String event) {
    for (JsonObject report : reports) {
      if (event.equals(event(report))) return report;
    }
    // A missing report fails the test with the event's name instead of returning null.
    throw new AssertionError("no " + event + " report");
  }

  private static String md5(String text) throws Exception {
    byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    // Signum 1 keeps the digest positive and %032x restores leading zeros, so a digest starting
    // 0x0a still prints 32 digits.
    return String.format("%032x", new BigInteger(1, digest));
  }
}
