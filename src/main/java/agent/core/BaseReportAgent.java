/*
 * Template for an agent that posts a JSON array to the reporting endpoint and handles the reply.
 * Subclasses decide whether to send, build the body, store unsent content on failure and persist
 * state on success. tryReport checks isEnabled, optionally waits getReportDelay milliseconds, and
 * calls sendRequest. A reply whose JSON code is 0 is a success. Transport errors, unparsable
 * replies and other codes go through reportFailure, which logs, calls saveReport and, unless the
 * subclass opts out, schedules another tryReport with a growing delay. retryCount and the cached
 * requestBody carry state across these retries.
 */
package agent.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;

import stats.event.InstallEvent;
import stats.event.InteractLaunchEvent;
import stats.event.LaunchEvent;
import stats.event.RegisterEvent;
import app.tracking.agent.support.config.SdkConfig;
import app.tracking.agent.support.http.HttpUtils;
import app.tracking.agent.support.util.ReportLogger;
import app.util.NetworkUtils;

import bolts.Task;

import com.pelrivik.android.base.utils.L;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class BaseReportAgent {

    /**
     * Retries scheduled so far; scheduleRetry uses the current value for its delay, then
     * increments it.
     */
    public int retryCount = 0;
    /**
     * Built on the first send and reused unchanged by every retry of this instance.
     */
    public JsonArray requestBody;

    public boolean isDeviceIdEmpty(Context context) {
        String deviceId = NetworkUtils.getDeviceId(context);
        return TextUtils.isEmpty(deviceId);
    }

    public String getBaseUrl(Context context) {
        return Agent.getUrl(context);
    }

    /**
     * Checked by tryReport before every attempt, retries included; an exception here counts as
     * disabled.
     */
    public abstract boolean isEnabled(Context context);

    public abstract JsonArray buildRequestBody(Context context);

    public abstract void saveReport(Context context, String reason);

    public abstract void persistContent(Context context);

    /**
     * Subclasses return false to stop reportFailure from scheduling retries.
     */
    public boolean retryOnFailure() {
        return true;
    }

    /**
     * Milliseconds tryReport waits before sending; 0 sends right away on the calling thread.
     */
    public int getReportDelay() {
        return 0;
    }

    @Deprecated
    public boolean tryReport(final Context context) {
        boolean shouldReport;
        try {
            shouldReport = isEnabled(context);
        } catch (Exception e) {
            e.printStackTrace();
            shouldReport = false;
        }
        // Returns true once a send is started or scheduled, not when it succeeds.
        if (shouldReport) {
            int delay = getReportDelay();
            if (delay == 0) {
                sendRequest(context);
            } else {
                L.debug("ExampleAgent", "report delay : " + delay + " ms");
                Task.delay(delay).continueWith(task -> {
                    sendRequest(context);
                    return null;
                });
            }
            return true;
        }
        return false;
    }

    public final void scheduleRetry(final Context context) {
        // Because of the post-increment, the first retry waits 500 ms and the second 1000 ms. Each
        // retry goes through tryReport on the UI thread, so isEnabled is checked again.
        Task.delay(retryDelay(retryCount++)).continueWith(task -> {
            tryReport(context);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public final void sendRequest(final Context context) {
        try {
            if (requestBody == null) {
                requestBody = buildRequestBody(context);
            }
            logRequest("start", requestBody, context);
            // HttpUtils.post reports through this callback: onFailure for transport errors,
            // onResponse for any reply, whose JSON code is then checked.
            HttpUtils.post(context, requestBody, getBaseUrl(context), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    reportFailure(context, e.getMessage());
                    if (SdkConfig.debug) {
                        Log.e("ExampleAgent", "onResponse onFailure");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final ResponseBody body = response.body();
                    try {
                        // A missing body, non-JSON content or a missing code field throws, and the
                        // catch below treats it as a failure.
                        String content = body.string();
                        JSONObject resp = new JSONObject(content);
                        int code = resp.getInt("code");
                        L.debug("ExampleAgent", "onResponse content = " + content);
                        if (code == 0) {
                            logRequest("success", requestBody, context);
                            // persistContent runs only after the server confirms with code 0.
                            persistContent(context);
                            if (SdkConfig.debug) {
                                Log.d("ExampleAgent", "onResponse success");
                            }
                        } else {
                            reportFailure(context, "respone != ok");
                            if (SdkConfig.debug) {
                                Log.e("ExampleAgent", "onResponse onFailure");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        reportFailure(context, "respone != ok");
                        if (SdkConfig.debug) {
                            Log.e("ExampleAgent", "onResponse onFailure");
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Errors while building the body or starting the post take the same failure path.
            e.printStackTrace();
            reportFailure(context, e.getMessage());
        }
    }

    public final void reportFailure(Context context, String reason) {
        logRequest("fail", requestBody, context);
        // The subclass saves the unsent content before any retry is scheduled.
        saveReport(context, reason);
        if (retryOnFailure()) {
            scheduleRetry(context);
        }
    }

    // Exponential backoff: 500 ms doubled per retry, capped at 2^12.
    public int retryDelay(int retryCount) {
        // Values above 12 are clamped. Retry 3 waits 500*8 = 4000 ms, and retry 12 or later waits
        // 500*4096 = 2,048,000 ms, about 34 minutes, well inside int range.
        int cappedRetry = retryCount > 12 ? 12 : retryCount;
        return (int) (500 * Math.pow(2, cappedRetry));
    }

    public final void logRequest(String status, JsonArray body, Context context) {
        // Only install, register, launch and interaction-launch agents write to the report log;
        // the value labelled user id is the advertising id.
        if (this instanceof InteractLaunchEvent || this instanceof LaunchEvent || this instanceof RegisterEvent || this instanceof InstallEvent) {
            Calendar calendar = Calendar.getInstance();
            String timeZone = Agent.getInstance().getTimeZone();
            String deviceId = "";
            String userId = "";
            if (context != null) {
                userId = Agent.getAdvertisingId(context);
                deviceId = NetworkUtils.getDeviceId(context);
            }
            calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
            calendar.setTimeInMillis(System.currentTimeMillis());
            ReportLogger.write("event "+status+":   time zone->" + timeZone + ",   " +
                    "start time->" + calendar.getTime().getTime()  + "\n,   retry count->" + retryCount + ",   device id->" +  deviceId + ",   user id->" + userId + "\nbody->" + body + "\n");
        }
    }
}
