/*
 * Builds its three children in code and stacks them centred; setData fills the texts and wires the
 * retry callback.
 */
package com.alravik.android.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * A full-screen error: a title, a message and, when asked for, a retry button.
 */
class ErrorHandlingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val title = TextView(context).apply { textSize = 20f }
    val message = TextView(context)
    val retryButton = Button(context).apply { setText(R.string.retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Add order sets top-to-bottom order: title, message, then the button.
        addView(title)
        addView(message)
        addView(retryButton)
    }

    fun setData(title: String, message: String, showRetry: Boolean, retry: () -> Unit) {
        this.title.text = title
        this.message.text = message
        // GONE keeps the hidden button from taking space; the listener below is set either way and
        // replaces any earlier one.
        retryButton.visibility = if (showRetry) VISIBLE else GONE
        retryButton.setOnClickListener { retry() }
    }
}
