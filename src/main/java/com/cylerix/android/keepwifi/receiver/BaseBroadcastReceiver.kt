/*
 * Serves as the shared BroadcastReceiver supertype for the receivers, adding only an empty
 * companion.
 */
package com.cylerix.android.keepwifi.receiver

import android.content.BroadcastReceiver

abstract class BaseBroadcastReceiver : BroadcastReceiver() {
    companion object
}
