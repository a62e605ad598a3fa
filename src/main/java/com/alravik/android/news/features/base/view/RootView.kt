package com.alravik.android.news.features.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The main screen's root: toolbar, ribbon and front stacked, with room for a prompt shown above
 * the front.
 */
class RootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var prompt: View? = null
        private set

    /** Shows [view] below the toolbar and ribbon, replacing an earlier prompt. */
    fun showPrompt(view: View) {
        prompt?.let { removeView(it) }
        prompt = view
        addView(view, minOf(2, childCount))
    }

    fun dismissPrompt() {
        prompt?.let { removeView(it) }
        prompt = null
    }
}
