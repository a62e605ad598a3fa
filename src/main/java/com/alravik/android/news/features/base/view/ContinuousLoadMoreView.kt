package com.alravik.android.news.features.base.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The last row of a front while more stories can be loaded: a spinner.
 */
class ContinuousLoadMoreView(context: Context) : FrameLayout(context) {
    val progress = ProgressBar(context)

    init {
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
