/*
 * Shows a full-screen popup that lists every language except the current one, with the current one
 * shown in a header. The rows are built once in init from LANGUAGE.languages. Tapping a row moves
 * the check mark to it, redraws the list and passes the row view and the language type to
 * itemClickListener. A touch released outside pop_layout dismisses the window, and resetSelection
 * removes the check mark.
 */
package app.ui.language.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.upload.GameUploadInfo
import app.data.upload.LanguageUtil
import com.android.skyunion.language.Language.LANGUAGE
import com.cylerix.android.keepwifi.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class LanguagePopup(mContext: Context) : PopupWindow() {
    /**
     * Must be set before any row is tapped; reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemClickListener: (View, Int) -> Unit

    private val languages = ArrayList<GameUploadInfo>()
    private val rootView: View
    private val currentLanguageText: TextView
    private var selectedPosition = -1
    private val adapter: LanguageAdapter

    init {
        val current = LanguageUtil.getSelectedLanguageItem()
        LANGUAGE.languages.forEach {
            // Leaves out the entry whose key matches the active language's type, so the list never
            // offers the current choice.
            if (current.type != it.key) {
                languages.add(it.value)
            }
        }
        rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_language_list, null)
        currentLanguageText = rootView.findViewById(R.id.tvCurrentLanguage)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)

        val manager = LinearLayoutManager(mContext)
        currentLanguageText.text = current.settingDisplayName
        recyclerView.layoutManager = manager
        adapter = LanguageAdapter(languages)
        recyclerView.adapter = adapter
        isOutsideTouchable = true
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The root fills the screen. An up event whose point falls outside pop_layout's left, top,
        // right and bottom edges dismisses the popup. Returning true consumes every touch on the
        // backdrop.
        rootView.setOnTouchListener { _, event ->
            val top: Int = rootView.findViewById<View>(R.id.pop_layout).top
            val bottom: Int = rootView.findViewById<View>(R.id.pop_layout).bottom
            val right: Int = rootView.findViewById<View>(R.id.pop_layout).right
            val left: Int = rootView.findViewById<View>(R.id.pop_layout).left
            val y: Int = event.y.toInt()
            val x: Int = event.x.toInt()
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < top || y > bottom ||
                        x < left || x > right
                ) {
                    dismiss()
                }
            }
            true
        }
        /* 设置弹窗内容区域 */
        contentView = rootView
        /* 设置弹窗的宽度和高度 */
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        setOnDismissListener {
            dismiss()
        }
        /* 设置弹窗动画 */
        animationStyle = R.style.PopupAnimation_up
        /* 设置背景颜色透明 */
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        /* 点击外部可关闭 */
        isOutsideTouchable = true
        /* 设置弹窗可获取焦点 */
        isFocusable = true
    }


    /**
     * Declared inner so each bound row can read and update the popup's selectedPosition and call
     * its itemClickListener.
     */
    inner class LanguageAdapter(data: MutableList<GameUploadInfo>) :
        BaseQuickAdapter<GameUploadInfo, BaseViewHolder>(R.layout.item_language_list, data) {
        override fun convert(helper: BaseViewHolder?, item: GameUploadInfo?) {
            // The position is captured at bind time, so the click handler below uses the position
            // the row had when it was last bound.
            val position = helper?.adapterPosition
            helper?.setText(R.id.tv_language, item?.settingDisplayName)
            // selectedPosition holds an adapter position; -1 means no row shows the check mark.
            helper?.getView<ImageView>(R.id.selecte_state)?.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            helper?.itemView?.setOnClickListener {
                // A null position falls back to row 0.
                selectedPosition = position ?: 0
                // A full refresh rebinds every row, which hides the old check mark and shows the
                // new one.
                adapter.notifyDataSetChanged()
                helper?.itemView?.let { itemView ->
                    item?.let { itemClickListener.invoke(itemView, it.type) }
                }
            }
        }
    }

    /**
     * Clears the check mark from all rows without calling the listener.
     */
    fun resetSelection() {
        selectedPosition = -1
        adapter.notifyDataSetChanged()
    }
}
