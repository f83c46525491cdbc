/*
 * Sends a broadcast with the given action to AlarmReceiver from a possibly null context,
 * discarding any thrown error.
 */
package wifi.alarm

import android.content.Context
import android.content.Intent
import com.cylerix.android.keepwifi.receiver.AlarmReceiver

fun Context?.sendAlarmBroadcast(action: String) {
    try {
        val intent = Intent(this, AlarmReceiver::class.java)
        intent.action = action
        this?.sendBroadcast(intent)
    } catch (t: Throwable) {
    }
}
