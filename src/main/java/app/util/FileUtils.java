/*
 * Existence and length checks that treat a null file as missing, plus creation of parent
 * directories before a write.
 */
package app.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Creates the parent directories so the file can be opened for writing, and returns the same
     * file.
     */
    public static File prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored, so the file is returned even when the directories
            // could not be made.
            parent.mkdirs();
        }
        return file;
    }

    /**
     * 0 for a missing file.
     */
    public static long getFileLength(File file) {
        return isFileExists(file) ? file.length() : 0;
    }
}
