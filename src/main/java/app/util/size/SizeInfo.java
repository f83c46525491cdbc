/*
 * Holds a numeric size and its unit label. Both formatters append the unit without a space, for
 * example "1.50MB".
 */
package app.util.size;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;

public class SizeInfo {

    public double value;
    public String unit;

    public String formatTwoDecimals(){
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(value) + unit;
    }

    @NonNull
    @Override
    public String toString() {
        return value + unit;
    }
}
