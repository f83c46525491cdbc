package app.traffic.monitor

import app.common.base.TypedViewModel

/**
 * View side driven by TrafficPresenter, which calls these only while the view is still referenced.
 */
interface TrafficView : TypedViewModel<TrafficController> {
    fun showTotal(total: Long)

    fun showError()

    fun showDownload(speed: Long)

    fun showUpload(speed: Long)

    fun showSpeed(speed: Long)
}
