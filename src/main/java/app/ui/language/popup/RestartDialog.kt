/*
 * Shows a dialog that asks the user to restart the app after a language change. Cancel and the
 * backdrop wrapper call cancelCallback when it has been set. Confirm logs the click, flushes
 * pending events, stores languageId as the language, relaunches the app and kills the current
 * process. languageId defaults to 0, so callers set it before showing the dialog.
 */
package app.ui.language.popup

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.data.upload.LanguageUtil
import app.log.EventUploader
import app.ui.base.BaseDialogFragment
import app.ui.ids.ViewIds
import app.util.ServiceUtils
import com.cylerix.android.keepwifi.R

class RestartDialog : BaseDialogFragment() {

    var languageId: Int = 0
    lateinit var cancelCallback: () -> Unit

    override fun getLayoutId(): Int {
        return R.layout.dialog_restart
    }

    override fun initViews(view: View) {}

    override fun initData() {}

    override fun initListeners() {
        view?.findViewById<TextView>(ViewIds.btnRestartCancel)?.setOnClickListener {
            // Taps for which ServiceUtils.isRapidCall() returns true are ignored.
            if (ServiceUtils.isRapidCall()) return@setOnClickListener
            if (::cancelCallback.isInitialized) cancelCallback.invoke()
        }
        view?.findViewById<TextView>(ViewIds.btnRestartConfirm)?.setOnClickListener {
            if (ServiceUtils.isRapidCall()) return@setOnClickListener
            log("Sidebar_Language_DialogButtonRestart_Click")
            // The flush happens before restartApp, because the process is killed there.
            EventUploader.flushEvents()
            LanguageUtil.setLanguage(context, languageId)
            restartApp(context)
        }
        view?.findViewById<RelativeLayout>(ViewIds.vgWrapper)?.setOnClickListener {
            if (ServiceUtils.isRapidCall()) return@setOnClickListener
            if (::cancelCallback.isInitialized) cancelCallback.invoke()
        }
    }

    /**
     * Returning false leaves every key event, Back included, to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?) = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun restartApp(context: Context?) {
        val packageManager = context!!.packageManager
        // A null context or a missing launch intent throws from the !! assertions. Killing the
        // process after startActivity makes the relaunched activity start in a new process.
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)!!
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
