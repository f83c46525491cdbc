/*
 * Sets up the process in two phases: attachBaseContext prepares the hook, preference storage and
 * locale before the base context is attached, and onCreate initialises logging and the shared
 * context holder, records the screen orientation and starts the keep-alive service. The companion
 * fields are process-wide state. orientation is refreshed on every configuration change, while
 * appInForeground is only declared here.
 */
package com.cylerix.android.keepwifi

import android.content.Context
import android.content.res.Configuration
import app.common.CommonConfig
import app.common.base.AppContext
import app.daemon.DaemonEnv
import app.data.upload.LanguageUtil
import app.util.AppUtils
import app.log.ThrottledLog
import app.util.DeviceUtils
import app.util.PrefsStore
import app.util.hook.ActivityThreadHook
import com.cylerix.android.keepwifi.keeplive.KeepLiveService
import com.pelrivik.android.base.BaseApplication
import androidx.multidex.MultiDex

class WifiApp: BaseApplication() {

    companion object  {

        // app是否处于前台
        var appInForeground = true
        var orientation = Configuration.ORIENTATION_PORTRAIT
    }


    /**
     * The hook, preference storage and locale sync work from the raw base context before super is
     * called. AppUtils and MultiDex are set up only after super, once this application has a base
     * context.
     */
    override fun attachBaseContext(base: Context?) {
        if (DeviceUtils.isSdkRestricted()) {
            ActivityThreadHook.installHook(NoOpErrorListener)
        }
        PrefsStore.initMmkv(base)
        LanguageUtil.syncSystemLocale(base)
        super.attachBaseContext(base)
        AppUtils.init(this)
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientation = newConfig.orientation
        // The locale is re-applied after every configuration change, so a system language switch
        // reaches the app while it is running.
        LanguageUtil.initLocale(applicationContext)
    }

    override fun onCreate() {
        super.onCreate()
        ThrottledLog.init(applicationContext)
        AppContext.getInstance().init(this)
        orientation = resources.configuration.orientation
        startKeepLive()

        // When the config flag allows it, the preference store is initialised a second time, now
        // with the application itself as context.
        if (CommonConfig.isMmkvReinitEnabled()) {
            PrefsStore.initMmkv(this)
        }
    }


    fun startKeepLive() {
        // Any Throwable from the daemon setup or the service start is printed and swallowed, so
        // onCreate still completes.
        try {
            DaemonEnv.init(applicationContext, KeepLiveService::class.java, 60000)
            DaemonEnv.startServiceMayBind(KeepLiveService::class.java, "Application Start")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}

/**
 * Discards every error the hook reports.
 */
private object NoOpErrorListener : ActivityThreadHook.ErrorListener {
    override fun onError(e: Throwable) {
        // no-op
    }
}
