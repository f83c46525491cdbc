/*
 * Supplies the AES key for auth tokens by Base64-decoding a stored string without padding; a
 * decode failure yields an empty string.
 */
package feedback.webview;

import android.util.Base64;

public class Base64Keys {

    public static String getAesKey() {
        return decodeBase64("aWdnLmNvbUB6U3pOUjJhWQ");
    }

    public static String decodeBase64(String str) {
        try {
            return new String(Base64.decode(str.getBytes("UTF-8"), Base64.NO_PADDING));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
