/*
 * Downloads a URL into a file with OkHttp on a background callback, and can continue a partial
 * file with a Range request when overwrite is off. activeCalls maps each taskId to its in-flight
 * Call. executeDownload registers it and hands back a live existing call for a repeated taskId.
 * finishDownload and cancelDownload remove it. The callback streams the body to disk, reporting
 * progress as it goes, and on a 416 reply starts again without a range. The listener is told
 * through onFinished, except when shouldResume returns false, which cancels the call without
 * notifying it.
 */
package app.download;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.pelrivik.android.base.utils.L;

import app.util.FileUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FileDownloader {

    /**
     * Keyed by taskId. The code here locks on the map itself for every read and write, because the
     * OkHttp callbacks run on other threads.
     */
    public static final ArrayMap<String, Call> activeCalls = new ArrayMap<>();

    public static ArrayMap getActiveCalls() {
        return activeCalls;
    }

    /**
     * When any check fails, startDownload and executeDownload return null without calling the
     * listener.
     */
    public static <T> boolean isValidTask(DownloadTask<T> task) {
        return task != null && !TextUtils.isEmpty(task.url) && !TextUtils.isEmpty(task.taskId) && task.file != null;
    }

    public static <T> Call startDownload(DownloadTask<T> task, DownloadListener<T> callback) {
        if (!isValidTask(task)) {
            return null;
        }

        OkHttpClient okHttpClient = createClient(task);
        return executeDownload(task, okHttpClient, callback);
    }

    /**
     * A value of -1 means "not set". With both unset, the shared NetworkHelper client is used.
     * Otherwise a new client overrides only the timeouts that are set, in milliseconds:
     * connectTimeout 5000 with readTimeout -1 changes only the connect timeout.
     */
    public static <T> OkHttpClient createClient(DownloadTask<T> task) {
        OkHttpClient client;
        long connectTimeout = task.connectTimeout;
        long readTimeout = task.readTimeout;
        if (connectTimeout == -1 && readTimeout == -1) {
            client = NetworkHelper.getClient();
        } else {
            OkHttpClient.Builder builder = NetworkHelper.newClientBuilder();
            if (connectTimeout != -1) {
                builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (readTimeout != -1) {
                builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client;
    }


    @SuppressWarnings("unchecked")
    public static <T> Call executeDownload(final DownloadTask<T> task, final OkHttpClient client, final DownloadListener<T> listener) {
        if (client == null || !isValidTask(task)) {
            return null;
        }

        Call existingCall = null;
        try {
            synchronized (activeCalls) {
                existingCall = activeCalls.get(task.taskId);
            }
        } catch (Throwable ignore) {
        }
        // If a call is already registered for this taskId, it is returned instead of starting a
        // second request, unless it has been cancelled.
        if (existingCall != null && !existingCall.isCanceled()) {
            return existingCall;
        }

        final String url = task.url;
        Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder();
            // A malformed URL makes Request.Builder throw. The method then returns null, with
            // nothing registered and no callback.
            requestBuilder.url(url);
            requestBuilder.get();
        } catch (Throwable e) {
            return null;
        }

        long existLength = 0;
        final File file = FileUtils.prepareFile(task.file);
        // When overwrite is off, the existing file length becomes the resume offset. A 1000-byte
        // file sends "bytes=1000-".
        if (!task.overwrite) {
            existLength = FileUtils.getFileLength(file);
            if (existLength > 0) {
                requestBuilder.addHeader("RANGE", "bytes=" + existLength + "-");
            }
        }

        final Request request = requestBuilder.build();
        Call call = null;
        try {
            call = client.newCall(request);
            // The call is registered before enqueue, so a repeated request for this taskId in the
            // meantime gets this call back.
            synchronized (activeCalls) {
                activeCalls.put(task.taskId, call);
            }

            final long startOffset = existLength;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors and cancellation both arrive here as failures; the cancelled
                    // flag comes from the call itself.
                    notifyCallback(task, listener, false, e, call.isCanceled());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Throwable exception = null;
                    boolean success = false;

                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        // OkHttp reports -1 when the length is unknown.
                        final long totalBytes = body.contentLength();
                        BufferedSource source = body.source();
                        long rangeStart = 0;
                        // Appending needs both a requested range and a Content-Range start above
                        // 0. A server that ignores Range and sends the whole file gives rangeStart
                        // 0, so the file is rewritten from the beginning.
                        boolean append = startOffset > 0;
                        if (append) {
                            rangeStart = parseRangeStart(response.header("Content-Range"));
                            append = rangeStart > 0;
                        }

                        // With no listener the download always goes ahead.
                        if (listener == null || listener.shouldResume(task, rangeStart, totalBytes)) {
                            if (append && totalBytes == 0) {
                                append = false;
                            }

                            final long currentTotalBytes;
                            if (append) {
                                // In a ranged reply the content length counts only the remaining
                                // bytes. Example: startOffset 1000 and length 4000 give a total of
                                // 5000, and progress starts at rangeStart, 1000.
                                currentTotalBytes = totalBytes + startOffset;
                            } else {
                                currentTotalBytes = totalBytes;
                            }

                            // Opening with append false truncates the file.
                            BufferedSink sink = Okio.buffer(Okio.sink(new FileOutputStream(file, append)));
                            // Only a positive total enters the read loop. Otherwise the file is
                            // just opened and closed, and success stays false.
                            if (currentTotalBytes > 0) {
                                long startBytes = append ? rangeStart : 0;
                                long downloadedBytes = startBytes;
                                try {
                                    long readBytes;
                                    // Reads at most 2048 bytes per step into the sink's buffer.
                                    while ((readBytes = source.read(sink.buffer(), 2048)) != -1) {
                                        // Full segments go to the file as they come, so the
                                        // body is not held in memory.
                                        sink.emitCompleteSegments();
                                        downloadedBytes += readBytes;
                                        if (listener != null) {
                                            listener.onProgress(task, currentTotalBytes, startBytes, downloadedBytes);
                                        }
                                    }
                                    sink.writeAll(source);
                                    success = true;
                                } catch (Throwable e) {
                                    exception = e;
                                }
                            }
                            sink.flush();
                            sink.close();
                        } else {
                            // When the listener declines, the call is cancelled and the method
                            // returns without onFinished.
                            response.close();
                            call.cancel();
                            return;
                        }
                    } else if (response.code() == 416 && !call.isCanceled()) {
                        // the saved part is no longer valid: drop it and retry without a range
                        file.delete();
                        response.close();
                        // 416 means the requested range cannot be served. The retry reuses this
                        // same callback, so its reply is handled the same way. It replaces the
                        // activeCalls entry so that cancelDownload cancels the retry.
                        Request retryRequest = response.request().newBuilder().removeHeader("RANGE").build();
                        if (!call.isCanceled()) {
                            Call retryCall = client.newCall(retryRequest);
                            retryCall.enqueue(this);
                            synchronized (activeCalls) {
                                getActiveCalls().put(task.taskId, retryCall);
                            }
                            return;
                        }
                    }
                    // Reached after a written body, a caught error, a non-2xx reply other than
                    // 416, or a 416 on a call that was already cancelled.
                    response.close();
                    notifyCallback(task, listener, success, exception, call.isCanceled());
                }
            });
        } catch (Exception e) {
            // Errors from newCall or enqueue are reported as a failure that was not cancelled.
            finishDownload(task, listener, false, e, false);
        }
        // The returned call can later be replaced in activeCalls by a 416 retry.
        return call;
    }

    public static void notifyCallback(DownloadTask task, DownloadListener callback, boolean result, Throwable e, boolean cancelled) {
        finishDownload(task, callback, result, e, cancelled);
    }

    /**
     * The listener hears onFinished before the taskId is removed, and the entry is removed even
     * with no listener.
     */
    public static <T> void finishDownload(DownloadTask<T> task, DownloadListener<T> listener, boolean result, Throwable e, boolean cancelled) {
        if (listener != null) {
            listener.onFinished(task, result, e, cancelled);
        }
        try {
            synchronized (activeCalls) {
                activeCalls.remove(task.taskId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An unknown taskId does nothing. For a known one, the call is cancelled and removed under the
     * lock, so a repeated executeDownload starts a new request.
     */
    public static void cancelDownload(String taskId) {
        L.info("OkHttpToolkit cancelDownload: " + taskId);
        synchronized (activeCalls) {
            try {
                Call call = activeCalls.get(taskId);
                if (call != null) {
                    call.cancel();
                    activeCalls.remove(taskId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: "bytes 1000-4999/5000" becomes "1000-4999/5000" after dropping five characters and
     * trimming, and the part before '-' gives 1000. A missing "bytes", a missing '-' or an
     * unparsable number gives 0, which means no resume.
     */
    public static long parseContentRange(String range) {
        if (!TextUtils.isEmpty(range) && range.indexOf("bytes") != -1) {
            String temp = range.substring(5).trim();
            int pos = temp.indexOf('-');
            if (pos != -1) {
                try {
                    return Long.parseLong(temp.substring(0, pos));
                } catch (Exception ex) {
                    return 0;
                }
            }
        }
        return 0;
    }

    public static long parseRangeStart(String range) {
        return parseContentRange(range);
    }

    public static class DownloadTask<T> {
        public String url;
        public String taskId;
        public File file;
        /**
         * Overwrite defaults to true, so resuming must be turned on. Timeouts default to -1, which
         * keeps the shared client.
         */
        public boolean overwrite = true;
        public long readTimeout = -1;
        public long connectTimeout = -1;
    }

    public interface DownloadListener<T> {
        /**
         * Download completed.
         *
         * @param task    download task.
         * @param success Identify the download is successful or not.
         * @param e       If download failed, the exception; null if success.
         * @param cancel  Identify the download is cancel or not.
         */
        void onFinished(DownloadTask<T> task, boolean success, Throwable e, boolean cancel);

        /**
         * @param task        download task.
         * @param startOffset range start returned by the server, 0 if not resuming.
         * @param totalBytes  content length of the response.
         * @return false:to break download
         */
        boolean shouldResume(DownloadTask<T> task, long startOffset, long totalBytes);

        /**
         * Download progress
         *
         * @param task            download task.
         * @param totalBytes      total bytes of the file.
         * @param startOffset     bytes already saved before this request.
         * @param downloadedBytes downloaded bytes currently
         */
        void onProgress(DownloadTask<T> task, long totalBytes, long startOffset, long downloadedBytes);
    }

    /**
     * Always resumes, so subclasses only implement onFinished and onProgress.
     */
    public static abstract class SimpleDownloadListener<T> implements DownloadListener<T> {
        @Override
        public boolean shouldResume(DownloadTask<T> task, long startOffset, long totalBytes) {
            return true;
        }
    }
}
