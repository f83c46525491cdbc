package app.common;

public final class UnitConverter {

    /**
     * Delegates to DimensionHelper, which decides rounding and density source.
     */
    public static int dpToPx(float dp) {
        return DimensionHelper.dpToPx(dp);
    }

}
