package com.alravik.android.news.features.base.tool_tip

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** Tooltips: a short text in a popup by an anchor view, dismissed with a tap. */
object SimpleTooltipUtils {

    fun interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * [arrowDirection] is where the tooltip points (4: wherever it fits); [gravity] is its side of
     * the anchor as a Gravity value (Gravity.TOP: above).
     */
    @JvmStatic
    fun showToolTip(
        context: Context,
        text: String,
        anchor: View,
        listener: OnDismissListener?,
        arrowDirection: Int,
        gravity: Int
    ): PopupWindow {
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val label = TextView(context).apply {
            this.text = text
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(0xFF303030.toInt())
            setTextColor(0xFFFFFFFF.toInt())
        }
        val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        label.setOnClickListener { popup.dismiss() }
        popup.setOnDismissListener { listener?.onDismiss() }
        popup.showAsDropDown(anchor, 0, 0, gravity)
        return popup
    }

    /** The tooltip asking a signed-out reader who saves a story to create an account. */
    @JvmStatic
    fun showCreateAccountToolTip(
        context: Context,
        text: String,
        anchor: View,
        listener: OnDismissListener,
        arrowDirection: Int,
        gravity: Int
    ): PopupWindow = showToolTip(context, text, anchor, listener, arrowDirection, gravity)
}
