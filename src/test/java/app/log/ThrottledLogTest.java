/*
 * Points LogWriter's upload URL at a MockWebServer, records one error line through ThrottledLog,
 * stores a serialized user under user_bean_key, then uploads. The POST body must carry the user's
 * snid and the formatted log line. The log file in the app's files directory must disappear
 * afterwards.
 */
package app.log;

import static com.cylerix.android.keepwifi.receiver.WifiTestDevice.*;
import static org.junit.Assert.*;

import android.util.Base64;
import android.util.Log;
import app.sdk.core.log.LogWriter;
import app.util.PrefsStore;
import com.pelrivik.android.base.common.UserModel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: the log file is written and uploaded to a local log server. */
@RunWith(RobolectricTestRunner.class)
public class ThrottledLogTest {
  private final MockWebServer server = new MockWebServer();

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void logLinesAreUploadedWithTheUserIdAndThenDropped() throws Exception {
    reset();
    // The response is queued before start, so the upload gets an empty success.
    server.enqueue(new MockResponse());
    server.start();
    LogWriter.uploadUrl = server.url("/log/upload").toString();
    // initialized is a static flag, so it is cleared to make init run again for this application.
    ThrottledLog.initialized = false;
    ThrottledLog.init(app());
    // lastLogTime is zeroed before recording, so the line is not measured against an earlier log.
    ThrottledLog.lastLogTime = 0;
    ThrottledLog.recordLog(Log.ERROR, "WifiNotifier", "showRemoteView1: boom");

    UserModel user = new UserModel();
    user.snid = "snid-1";
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(user);
    }
    // The user is stored as the upload reads it back: Java serialization, then Base64.
    PrefsStore.getInstance().putString("user_bean_key", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    ThrottledLog.uploadLogFile();

    RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
    assertNotNull(upload);
    assertEquals("POST", upload.getMethod());
    String body = upload.getBody().readUtf8();
    assertTrue(body.contains("snid-1"));
    assertTrue(body.contains("E/WifiNotifier: showRemoteView1: boom"));
    File file = new File(app().getFilesDir(), LogWriter.FILE_NAME);
    // The test polls for the file to vanish instead of checking once, because it may be deleted
    // after the request is received.
    waitFor(() -> !file.exists(), 5);
  }
}
