/*
 * Shares one piece of content through the system chooser. A Builder holds the activity, uri and
 * MIME type, and share() turns them into an ACTION_SEND intent; setStream must be called before
 * share() for there to be anything to send.
 */
package lib.base.common.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareUtils {

    /**
     * Builds an ACTION_SEND intent and shows the system share chooser for it.
     */
    public static class Builder {
        /**
         * The activity that starts the chooser; it is fixed at construction.
         */
        public final Activity activity;
        public Uri streamUri;
        public String contentType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * @param uri      content to share, e.g. from {@link FileProviderUtils#getUriForFile}
         * @param mimeType its MIME type, e.g. "image/*"
         */
        public Builder setStream(Uri uri, String mimeType) {
            this.streamUri = uri;
            this.contentType = mimeType;
            return this;
        }

        /**
         * Opens the chooser. Receivers get read access to the stream uri. Does nothing once the
         * activity is finishing.
         */
        public void share() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(contentType);
            // Without a uri the intent carries only a type and no extra stream.
            if (streamUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A null title leaves the chooser with the system's default heading.
            Intent chooser = Intent.createChooser(intent, null);
            try {
                activity.startActivity(chooser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
