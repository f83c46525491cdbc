/*
 * Wraps a JSON array of events in a signed request envelope. buildRequest first calls prepareSign,
 * which takes a fresh timestamp, a 16-character nonce and a new DeviceInfo and hashes them with
 * MD5 together with the app secret. The envelope then carries the same values plus the hash, but
 * not the secret.
 */
package agent.core;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.tracking.agent.support.util.Md5Utils;
import app.tracking.agent.support.util.RandomUtils;

public class RequestBuilder {
    public String signType = "md5";
    public int source = 1;
    public long timestamp;
    public String nonce;
    public String signString;
    public String appSecret;
    public Context context;
    public String signature;
    public int appId;
    public DeviceInfo property;

    public RequestBuilder(Context context) {
        this.context = context;
        this.appId = Agent.getAppId(context);
        this.appSecret = Agent.getAppKey(context);
    }

    public void prepareSign() {
        timestamp = System.currentTimeMillis();
        nonce = RandomUtils.randomString(16);
        property = new DeviceInfo(context);
        // Keys appear in alphabetical order with no separators, and the secret is appended last
        // without a key; property is signed in its toString form, while the envelope sends its
        // JSON form.
        signString = "app_id=" + appId
                + "nonce_str=" + nonce
                + "property={" + property.toString() + "}"
                + "sign_type=" + signType
                + "source=" + source
                + "timestamp=" + timestamp
                + appSecret;
        signature = Md5Utils.md5(signString);
    }

    public String buildRequest(JsonArray data) {
        // Re-signs on every call, so each request gets its own timestamp, nonce and device
        // snapshot.
        prepareSign();
        JsonObject mainobj = new JsonObject();
        // Numeric fields go out as strings, matching the text that was signed.
        mainobj.addProperty("app_id", String.valueOf(appId));
        mainobj.addProperty("timestamp", String.valueOf(timestamp));
        mainobj.addProperty("source", String.valueOf(source));
        mainobj.addProperty("nonce_str", nonce);
        mainobj.add("data", data);
        mainobj.add("property", property.toJson());
        mainobj.addProperty("sign_type", signType);
        mainobj.addProperty("sign", signature);
        return mainobj.toString();
    }
}
