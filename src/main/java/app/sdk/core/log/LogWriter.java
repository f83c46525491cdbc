/*
 * Keeps one log file in the files directory: write appends timestamped lines, and upload posts the
 * file and deletes it on success. Both queue their work on the same single-thread executor, so
 * tasks run one at a time in call order. The context comes from init, or otherwise from AppContext
 * each time a task runs, so lines written before init are kept when an application is available.
 */
package app.sdk.core.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.base.AppContext;
import app.download.NetworkHelper;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Appends log lines to a file in the app's files directory and uploads that file to the log
 * server. All file and network work runs in order on one background thread, so an upload never
 * sees a half-written line and writes made during an upload land after it.
 */
public class LogWriter {

    /** Address the log file is posted to. */
    public static String uploadUrl = "https://log.example/log/upload";

    public static final String FILE_NAME = "sdk_log.txt";

    /** Past this size the file is started afresh before the next line is appended. */
    public static final long MAX_FILE_BYTES = 1024 * 1024;

    /**
     * Media type of the file part; its charset labels the bytes as UTF-8, matching how write
     * encodes them.
     */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static final LogWriter instance = new LogWriter();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Context context;

    private LogWriter() {
    }

    public static LogWriter getInstance() {
        return instance;
    }

    /**
     * Called by SdkInitializer; until then the application from AppContext is used.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Appends "time message" as one line. Lines are dropped while no context is known.
     */
    public void write(final String message) {
        // The timestamp is taken on the caller's thread when write is called, not when the queued
        // task runs.
        final String line = timeFormat.format(new Date()) + " " + message + "\n";
        executor.execute(() -> {
            File file = getLogFile();
            if (file == null) {
                return;
            }
            // The size is checked before appending, so the file can end just past the limit: at
            // 1,048,576 bytes it is kept and grows, and at 1,048,577 it is deleted and the line
            // starts a new file.
            if (file.length() > MAX_FILE_BYTES) {
                file.delete();
            }
            // Append mode adds to the end and creates the file when it is missing, including right
            // after the delete above.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                writer.write(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts the log file as multipart form data (field "snid" and file part "file") to
     * uploadUrl. The file is deleted once the server answers with a 2xx status; otherwise it
     * stays for the next upload. Nothing is sent when the file is missing or empty.
     */
    public void upload(final String snid) {
        executor.execute(() -> {
            File file = getLogFile();
            if (file == null || !file.exists() || file.length() == 0) {
                return;
            }
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("snid", snid)
                    .addFormDataPart("file", file.getName(), RequestBody.create(TEXT, file))
                    .build();
            Request request = new Request.Builder().url(uploadUrl).post(body).build();
            // execute() blocks this executor thread until the server answers, so queued writes
            // wait behind the upload; try-with-resources closes the response.
            try (Response response = NetworkHelper.getClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private File getLogFile() {
        Context ctx = context != null ? context : AppContext.getInstance().getApplication();
        if (ctx == null) {
            return null;
        }
        return new File(ctx.getFilesDir(), FILE_NAME);
    }
}
