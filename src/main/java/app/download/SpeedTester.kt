/*
 * Measures download speed by fetching a test file into the cache directory through FileDownloader
 * and turning its listener callbacks into bytes per second. startDownload resets shared counters
 * and sets requestTag; onProgress samples them, reports each speed and, after 10 seconds, reports
 * the average and cancels. onFinished handles downloads that end on their own, retries a failed
 * online one once, and deletes the file in the background.
 */
package app.download

import android.content.Context
import app.common.base.AppContext as BaseApp
import app.util.FileUtils
import app.util.NetworkUtils
import app.download.FileDownloader.DownloadListener
import app.download.FileDownloader.DownloadTask
import app.download.FileDownloader.SimpleDownloadListener
import app.util.EmptyUtils
import app.util.PrefsStore
import com.cylerix.android.keepwifi.util.WifiAdmin
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A null context falls back to the application context.
 */
class SpeedTester(context: Context?, mOnSpeedCallBack: SpeedTester.SpeedCallback) {
    /**
     * Set from the clock by startDownload and cleared by onFinished; while it is empty, progress
     * is ignored and cancelDownload does nothing.
     */
    var requestTag: String? = null
    var context: Context? = context ?: BaseApp.getInstance().context
    private val fileName: String = "speedTestDownload.data"
    /**
     * Both defaultUrl and url read speedTestUrl.
     */
    val defaultUrl: String
        get() = speedTestUrl
    private val downloadListener: DownloadListener<Any> = object : SimpleDownloadListener<Any>() {
        // Restarts the counters and clock before the base class decides whether to resume.
        override fun shouldResume(downloadTask: DownloadTask<Any>?, startOffset: Long, totalBytes: Long): Boolean {
            resetStats()
            return super.shouldResume(downloadTask, startOffset, totalBytes)
        }

        override fun onProgress(downloadTask: DownloadTask<Any>, totalBytes: Long, startOffset: Long, downloadedBytes: Long) {
            if (EmptyUtils.isEmpty(requestTag)) {
                return
            }
            // Samples at most every 500 ms; lastTime is 0 after resetStats, so the first callback
            // always passes.
            if (System.currentTimeMillis() - lastTime >= 500) {
                // Integer division runs first: 3,000 bytes in 600 ms gives 3000 / 600 = 5, then 5
                // * 1000 = 5,000 bytes/s.
                val speed = (downloadedBytes - receivedBytes) / (System.currentTimeMillis() - lastTime) * 1000
                receivedBytes = downloadedBytes
                fileBytes = totalBytes
                lastTime = System.currentTimeMillis()
                if (sessionMaxSpeed < speed) {
                    maxSpeed = speed
                    if (null != mOnSpeedCallBack) {
                        mOnSpeedCallBack.onMaxSpeed(speed)
                    }
                }
                if (null != mOnSpeedCallBack) {
                    mOnSpeedCallBack.onPeakSpeed(speed)
                }
                // After 10 seconds the test stops and reports the average speed
                val elapsed = System.currentTimeMillis() - startTime
                // If the downloader then reports the cancel, onFinished only deletes the file, so
                // results are not sent twice.
                if (elapsed > TimeUnit.SECONDS.toMillis(10L)) {
                    var averageSpeed = 0L
                    if (0L != elapsed && 0L != receivedBytes) {
                        averageSpeed = receivedBytes / elapsed * 1000
                    }
                    // Raises the session max without calling onMaxSpeed.
                    if (sessionMaxSpeed < averageSpeed) {
                        maxSpeed = averageSpeed
                    }
                    if (null != mOnSpeedCallBack) {
                        mOnSpeedCallBack.onAverageSpeed(averageSpeed)
                        mOnSpeedCallBack.onSpeedUpdate(averageSpeed)
                        mOnSpeedCallBack.onFinished()
                    }
                    cancelDownload()
                }
            }
        }

        override fun onFinished(downloadTask: DownloadTask<Any>, success: Boolean, error: Throwable?, cancel: Boolean) {
            // Cleared first so late progress is ignored; a retry sets a new tag.
            requestTag = null
            val file = downloadTask.file
            // Cancelled runs send no callbacks.
            if (cancel) {
                deleteFileAsync(file)
                return
            }
            // A download that failed while online is started again, once
            if (!success && !retried && NetworkUtils.isNetworkAvailable(context)) {
                if (EmptyUtils.isNotEmpty(defaultUrl) && defaultUrl == downloadTask.url) {
                    // startDownload clears retried, so it must be set after the call to limit this
                    // to one retry.
                    startDownload(url)
                    retried = true
                    return
                } else if (EmptyUtils.isNotEmpty(url) && url == downloadTask.url) {
                    startDownload(speedTestUrl)
                    retried = true
                    return
                }
            }
            // A complete file uses its total size: 5,000,000 bytes in 10,000 ms gives 500 * 1000 =
            // 500,000 bytes/s; otherwise the bytes seen so far are used.
            val elapsed = System.currentTimeMillis() - startTime
            var averageSpeed = 0L
            if (success && FileUtils.isFileExists(file)) {
                averageSpeed = fileBytes / elapsed * 1000
            } else if (0L != elapsed && 0L != receivedBytes) {
                averageSpeed = receivedBytes / elapsed * 1000
            }
            if (sessionMaxSpeed < averageSpeed) {
                maxSpeed = averageSpeed
                if (null != mOnSpeedCallBack) {
                    mOnSpeedCallBack.onMaxSpeed(averageSpeed)
                }
            }
            if (null != mOnSpeedCallBack) {
                mOnSpeedCallBack.onAverageSpeed(averageSpeed)
                mOnSpeedCallBack.onSpeedUpdate(averageSpeed)
                mOnSpeedCallBack.onFinished()
            }
            deleteFileAsync(file)
        }
    }

    val url: String
        get() = defaultUrl

    /**
     * rawMaxSpeed is kept, so the max spans every test this instance runs.
     */
    fun resetStats() {
        receivedBytes = 0L
        fileBytes = 0L
        startTime = System.currentTimeMillis()
        lastTime = 0L
    }

    fun cancelDownload() {
        if (EmptyUtils.isNotEmpty(requestTag)) {
            FileDownloader.cancelDownload(requestTag)
        }
    }

    /**
     * Cancels any running test, then downloads the url, or speedTestUrl when it is empty, to a
     * fixed file name in the cache directory.
     */
    fun startDownload(url: String? = defaultUrl) {
        cancelDownload()
        // A failed start reports this test's counters and time, not an earlier test's.
        resetStats()
        retried = false
        val finalUrl = if (EmptyUtils.isEmpty(url)) speedTestUrl else url
        requestTag = System.currentTimeMillis().toString()
        val downloadRequest = DownloadTask<Any>()
        downloadRequest.taskId = requestTag
        downloadRequest.url = finalUrl
        downloadRequest.file = File(context?.cacheDir?.absolutePath + File.separator + fileName)
        downloadRequest.overwrite = false
        FileDownloader.startDownload(downloadRequest, downloadListener)
    }

    /**
     * Deletes on the IO scheduler; the emitted value is ignored and errors are only logged.
     */
    fun deleteFileAsync(file: File?) {
        Observable.create(DeleteFileTask<Any?>(file)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoopConsumer, ErrorLogConsumer)
    }

    /**
     * These two counters hold values as of the last 500 ms sample, not of every callback.
     */
    var receivedBytes = 0L
    var fileBytes = 0L
    var startTime = 0L
        private set
    var lastTime = 0L
    private var rawMaxSpeed = 0L
    // True while the one retry of a failed test runs.
    private var retried = false

    /**
     * While nothing is measured, reads return the value stored under "wifi_max_speed" plus the
     * current SSID; writes only change memory.
     */
    var maxSpeed: Long
        get() {
            return if (0L == rawMaxSpeed) {
                PrefsStore.getInstance()
                    .getLong("wifi_max_speed" + WifiAdmin(context).ssid, 0L)
            } else {
                rawMaxSpeed
            }
        }
        set(maxSpeed) {
            rawMaxSpeed = maxSpeed
        }

    /**
     * Measured max only, without the stored fallback; every max comparison uses it.
     */
    val sessionMaxSpeed: Long
        get() = rawMaxSpeed

    companion object {
        /**
         * Address of the speed-test download; tests may point it at a local server.
         */
        @JvmField
        var speedTestUrl: String = "https://cdn.example/common/speedTestDownload.data"
    }

    /**
     * Speeds are in bytes per second; final results come as onAverageSpeed, onSpeedUpdate, then
     * onFinished.
     */
    interface SpeedCallback {
        fun onSpeedUpdate(speed: Long)
        fun onFinished()
        fun onAverageSpeed(averageSpeed: Long)
        fun onPeakSpeed(speed: Long)
        fun onMaxSpeed(averageSpeed: Long)
    }

    /**
     * Logs any thrown error, then still emits one empty string and completes.
     */
    class DeleteFileTask<T>(private val file: File?) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                file?.delete()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
            emitter.onNext("")
            emitter.onComplete()
        }
    }

    private object NoopConsumer : Consumer<String> {
        @Throws(Exception::class)
        override fun accept(s: String) {
        }
    }

    private object ErrorLogConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            L.error(throwable.message)
        }
    }
}
