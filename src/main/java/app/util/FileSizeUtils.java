/*
 * Turns a byte count into a number and a matching unit. formatSize scales by powers of 1024 and
 * formats with the caller's pattern, and getSizeUnit returns the unit for the same thresholds, so
 * both must get the same length.
 */
package app.util;

import java.util.Locale;

public final class FileSizeUtils {

    private static final String[] EXTERNAL_CACHE_PATHS = {"cn.wps.moffice_eng.fileprovider/external",
            "/files_path", "com.huawei.hidisk.fileprovider/root/storage/emulated/0",
            "com.huawei.hidisk.fileprovider", "com.netease.newsreader.activity.provider/external_sdcard"
    };

    private static final String[] IGNORE_PATH_START_WITH = {"QQBrowser/", "my_external_path/"
    };

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 转换文件大小
     *
     * @param fileLength 文件大小(byte为单位)
     * @param format 数字格式化参数
     * @return `转换后的文件大小`
     */
    public static String formatSize(long fileLength, String format) {
        // A negative length returns "0" at once, without using the format.
        if (fileLength < 0) {
            return "0";
        }
        // The thresholds are 1024, 1024² and 1024³ bytes: 1536 bytes with "%.1f" gives "1.5",
        // paired with "KB" from getSizeUnit. The default locale may print a comma as the decimal
        // separator.
        if (fileLength < 1024) {
            return String.format(Locale.getDefault(), format, (double) fileLength);
        } else if (fileLength < 1048576) {
            return String.format(Locale.getDefault(), format, (double) fileLength / 1024);
        } else if (fileLength < 1073741824) {
            return String.format(Locale.getDefault(), format, (double) fileLength / 1048576);
        } else {
            return String.format(Locale.getDefault(), format, (double) fileLength / 1073741824);
        }
    }

    /**
     * 根据文件大小获取相应的单位
     *
     * @param fileLength 文件大小
     * @return B, KB, MB, GB
     */
    public static String getSizeUnit(long fileLength) {
        if (fileLength < 0) {
            return "B";
        }
        if (fileLength < 1024) {
            return "B";
        } else if (fileLength < 1048576) {
            return "KB";
        } else if (fileLength < 1073741824) {
            return "MB";
        } else {
            return "GB";
        }
    }
}
