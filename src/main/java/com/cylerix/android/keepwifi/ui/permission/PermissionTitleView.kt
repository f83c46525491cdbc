/*
 * A FrameLayout that inflates the permission title row layout and shows the text given to its
 * constructor.
 */
package com.cylerix.android.keepwifi.ui.permission

import android.widget.FrameLayout
import com.cylerix.android.keepwifi.R
import com.pelrivik.android.base.RxBaseActivity
import kotlinx.android.synthetic.main.view_permission_controll_item_title.view.*

class PermissionTitleView:FrameLayout {
    private var title: String = ""

    // The title is stored before initView runs, because initView reads it.
    constructor(activity: RxBaseActivity, title: String) : super(activity) {
        this.title = title
        initView()
    }

    fun initView() {
        inflate(context, R.layout.view_permission_controll_item_title, this)
        tvTitle?.text = title
    }
}
