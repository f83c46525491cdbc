package app.common;

import android.content.res.Resources;

public final class DensityUtils {

    /**
     * Converts the dp value to pixels.
     *
     * @param dp dp value to be converted
     * @return converted pixels
     */
    public static int dpToPx(float dp) {
        // Uses system density and rounds half up for positive values: 10dp at density 2.75 gives
        // 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
