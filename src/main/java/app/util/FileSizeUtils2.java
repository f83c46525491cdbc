/*
 * Turns byte counts into readable text or a value-and-unit pair, using binary steps of 1024, and
 * snaps a value down to one of three fixed tiers. The two formatting methods hold no state, and
 * only clampToTier reads the static tier fields.
 */
package app.util;

import app.util.size.SizeInfo;

public class FileSizeUtils2 {
    /**
     * The tiers are computed once, when the class is initialized, so assigning baseSize later
     * leaves mediumSize and largeSize unchanged.
     */
    public static long baseSize = 1024;
    public static long mediumSize = baseSize * 1024;
    public static long largeSize = mediumSize * 1024;




    /**
     * Picks the largest unit the size reaches. Below KB, including zero and negative input, it
     * prints the raw byte count. For example, 1536 gives "1.5 KB", while 150 * 1024 gives "150
     * KB".
     */
    public static String formatSize(long size) {
        final long GB = 1024 * 1024 * 1024;
        final long MB = 1024 * 1024;
        final long KB = 1024;

        if (size >= GB) {
            return String.format("%.1f GB", (float) size / GB);
        } else if (size >= MB) {
            float value = (float) size / MB;
            // Above 100 units the decimal is dropped to keep the text short. String.format uses
            // the default locale's decimal separator.
            if (value > 100) {
                return String.format("%.0f MB", value);
            } else {
                return String.format("%.1f MB", value);
            }
        } else if (size >= KB) {
            float value = (float) size / KB;
            if (value > 100) {
                return String.format("%.0f KB", value);
            } else {
                return String.format("%.1f KB", value);
            }
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Returns a new SizeInfo whose value is the size divided by the chosen unit. For example,
     * 3,145,728 bytes fall in the MB branch, giving value 3.0 and unit "MB".
     */
    public static SizeInfo toSizeInfo(long size){
        SizeInfo sizeInfo = new SizeInfo();
        final double GB = 1024 * 1024 * 1024;
        final double MB = 1024 * 1024;
        final double KB = 1024;

        if (size >= GB) {
            sizeInfo.unit = "GB";
            sizeInfo.value = size / GB;
        } else if (size >= MB) {
            double value = size / MB;
            if (value > 1024) {
                sizeInfo.unit = "GB";
                sizeInfo.value = value;
            } else {
                sizeInfo.unit = "MB";
                sizeInfo.value = value;
            }
        }
        else if (size >= KB) {

            double value = size / KB;
            if (value > 1024) {
                sizeInfo.unit = "MB";
                sizeInfo.value = size / MB;
            } else {
                sizeInfo.unit = "KB";
                sizeInfo.value = value;
            }
        } else {
            if(size>KB) {
                sizeInfo.unit = "KB";
                sizeInfo.value = size / KB;
            }
            else {
                sizeInfo.unit = "B";
                sizeInfo.value = size;
            }
        }
        return sizeInfo;
    }

    /**
     * Returns the largest tier strictly below value, or baseSize otherwise. For example, 2,000,000
     * exceeds mediumSize (1,048,576) but not largeSize, so 1,048,576 is returned, and 500 gives
     * 1024.
     */
    public static long clampToTier(long value){
        if(largeSize < value) return largeSize;
        if(mediumSize < value) return mediumSize;
        return baseSize;
    }


}
