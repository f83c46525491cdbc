/*
 * Sends analytics data to a report URL: RequestBuilder turns the array into the request JSON, and
 * the shared OkHttp client from NetworkHelper posts it without blocking the caller.
 */
package app.tracking.agent.support.http;

import android.content.Context;

import com.google.gson.JsonArray;

import agent.core.RequestBuilder;
import app.download.NetworkHelper;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Wraps the data in the signed report envelope of RequestBuilder and posts it as JSON to
     * url. The call runs asynchronously; the callback gets the outcome on OkHttp's thread.
     */
    public static void post(Context context, JsonArray data, String url, Callback callback) {
        String json = new RequestBuilder(context).buildRequest(data);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        // enqueue returns at once; errors and responses reach only the callback, and nothing is
        // retried here.
        NetworkHelper.getClient().newCall(request).enqueue(callback);
    }
}
