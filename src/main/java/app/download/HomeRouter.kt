/*
 * Picks the launch screen on every read: SplashActivity when SplashConfig.shouldShowSplash() is
 * true, otherwise MainActivity.
 */
package app.download

import com.android.pelrivik.baseui.BaseActivity
import com.cylerix.android.keepwifi.ui.MainActivity
import com.cylerix.android.keepwifi.ui.SplashActivity

object HomeRouter {
    val launchActivity: Class<out BaseActivity>
        get() = if (SplashConfig.shouldShowSplash()) SplashActivity::class.java else MainActivity::class.java
}
