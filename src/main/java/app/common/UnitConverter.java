package app.common;

public final class UnitConverter {

    /**
     * Delegates to DensityUtils, which decides rounding and density source.
     */
    public static int dpToPx(float dp) {
        return DensityUtils.dpToPx(dp);
    }

}
