/*
 * Robolectric tests for FileDownloader against a local MockWebServer, all writing the same cache
 * file. A helper starts a download, returns a latch released on onFinished, and records the file
 * length once progress passes halfway. The tests check for file handles left open and for
 * connection reuse after a chunked body, for HTTP cache hits and for data reaching the file while
 * a download runs.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads from a local server into the app cache directory. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
  private final MockWebServer server = new MockWebServer();
  /**
   * Every download in a test writes to this same file.
   */
  private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.data");

  @Before
  public void setUp() throws Exception {
    server.start();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /** Starts a download of the server's root into file; returns the latch of its onFinished. */
  private CountDownLatch download(String id, AtomicLong lengthMidway) {
    FileDownloader.DownloadTask<Object> task = new FileDownloader.DownloadTask<>();
    task.url = server.url("/").toString();
    task.taskId = id;
    task.file = file;
    CountDownLatch finished = new CountDownLatch(1);
    FileDownloader.startDownload(task, new FileDownloader.SimpleDownloadListener<Object>() {
      @Override
      public void onFinished(FileDownloader.DownloadTask<Object> t, boolean success, Throwable e, boolean cancel) {
        finished.countDown();
      }

      @Override
      public void onProgress(FileDownloader.DownloadTask<Object> t, long total, long start, long done) {
        // compareAndSet from -1 keeps only the first halfway callback; for 524288 bytes that is
        // once done reaches 262144.
        if (done >= total / 2) lengthMidway.compareAndSet(-1, file.length());
      }
    });
    return finished;
  }

  @Test
  public void bodyOfUnknownLengthLeavesNoOpenFileNorBusyConnection() throws Exception {
    // Chunked bodies of one byte per chunk carry no Content-Length; one response is queued for
    // each of the two downloads.
    server.enqueue(new MockResponse().setChunkedBody("abc", 1));
    server.enqueue(new MockResponse().setChunkedBody("abc", 1));
    assertTrue(download("a", new AtomicLong(-1)).await(10, TimeUnit.SECONDS));
    // On Linux /proc/self/fd lists the process's open descriptors, and none may still point at the
    // file after onFinished.
    try (java.util.stream.Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      String path = file.getCanonicalPath();
      assertFalse(fds.anyMatch(fd -> path.equals(readLink(fd))));
    }
    assertTrue(download("b", new AtomicLong(-1)).await(10, TimeUnit.SECONDS));
    // Discards the first download's request so that the next one is the second download's.
    server.takeRequest();
    // The second download goes over the first one's connection.
    assertEquals(1, server.takeRequest().getSequenceNumber());
  }

  private static String readLink(Path fd) {
    try {
      return Files.readSymbolicLink(fd).toString();
    } catch (Exception e) {
      // An unreadable descriptor yields "", which never equals a canonical path.
      return "";
    }
  }

  @Test
  public void responseTheServerLetsBeCachedComesFromTheDiskCacheTheSecondTime() throws Exception {
    // Only one response is queued, so the second download can succeed only from the cache.
    server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=60").setBody("cached"));
    assertTrue(download("d", new AtomicLong(-1)).await(10, TimeUnit.SECONDS));
    assertTrue(download("e", new AtomicLong(-1)).await(10, TimeUnit.SECONDS));
    assertEquals(1, server.getRequestCount());
    assertEquals("cached", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
  }

  @Test
  public void largeBodyReachesTheFileWhileItDownloads() throws Exception {
    server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[512 * 1024])));
    AtomicLong lengthMidway = new AtomicLong(-1);
    assertTrue(download("c", lengthMidway).await(10, TimeUnit.SECONDS));
    // More than 128 KiB on disk at the halfway point shows bytes are written as they arrive rather
    // than all at the end.
    assertTrue("midway " + lengthMidway.get(), lengthMidway.get() > 128 * 1024);
    assertEquals(512 * 1024, file.length());
  }
}
