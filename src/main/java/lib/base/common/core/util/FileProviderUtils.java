package lib.base.common.core.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    /**
     * A content:// uri for the file, served by this app's FileProvider (authority
     * "&lt;package name&gt;.fileprovider", declared in the manifest). The file must lie in one of
     * the provider's configured paths.
     */
    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
