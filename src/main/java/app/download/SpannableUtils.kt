/*
 * Builds a string resource filled with one value and colors the first place that value appears,
 * using the app context.
 */
package app.download

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.common.base.AppContext as BaseApp

class SpannableUtils {
    companion object {
        fun createHighlightedText(infoStrId: Int, valueStr: String, colorRes: Int): SpannableString {
            val format = BaseApp.getInstance().context.resources.getString(infoStrId, valueStr)
            val spannableString = SpannableString(format)
            // E.g. "Speed: %1$s" with "12 MB/s" gives "Speed: 12 MB/s", colored from 7 to 14.
            val begin = format.indexOf(valueStr)
            // If the value is not found, the text is returned uncolored.
            if (begin != -1) {
                val end = begin + valueStr.length
                val color = ContextCompat.getColor(BaseApp.getInstance().context, colorRes)
                val span = ForegroundColorSpan(color)
                spannableString.setSpan(span, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannableString
        }
    }
}
