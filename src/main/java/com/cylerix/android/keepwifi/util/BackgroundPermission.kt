/*
 * Three-valued answer: yes, no, or cannot judge.
 */
package com.cylerix.android.keepwifi.util

enum class BackgroundPermission {
    CANNOT_JUDGE, YES, NO
}
