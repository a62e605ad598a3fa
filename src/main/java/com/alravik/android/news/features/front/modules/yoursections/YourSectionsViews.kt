package com.alravik.android.news.features.front.modules.yoursections

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.R

private fun LinearLayout.padded(): LinearLayout = apply {
    val pad = resources.getDimensionPixelSize(R.dimen.module_padding)
    setPadding(pad, pad, pad, pad)
}

/** The Your Sections call to action: suggests a section to add, and can be closed. */
class FrontCTAYS(context: Context) : LinearLayout(context) {
    interface InteractionListener {
        fun onClose()
    }

    private val text = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
    private val close = TextView(context).apply { setText(R.string.your_sections_close) }

    init {
        orientation = VERTICAL
        padded()
        addView(close)
        addView(text)
    }

    /** [section] is the name of the suggested section. */
    fun bind(section: String, listener: InteractionListener) {
        text.text = context.getString(R.string.your_sections_cta, section)
        close.setOnClickListener { listener.onClose() }
    }
}

/** The Your Sections header: one tab per picked section, a tap opening that section. */
class FrontHeaderYS(context: Context) : LinearLayout(context) {
    interface InteractionListener {
        fun onSectionClicked(navModule: NavModule)
    }

    init {
        orientation = VERTICAL
        padded()
    }

    fun bind(modules: List<NavModule>, listener: InteractionListener) {
        removeAllViews()
        addView(TextView(context).apply {
            setText(R.string.your_sections_title)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        val row = LinearLayout(context)
        for (module in modules) {
            row.addView(TextView(context).apply {
                text = module.title
                setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.module_padding), 0)
                setOnClickListener { listener.onSectionClicked(module) }
            })
        }
        addView(row)
    }
}

/** The Your Sections footer line. */
class FrontFooterYS(context: Context) : LinearLayout(context) {
    /** Nothing to hear yet: the footer has no control. */
    interface InteractionListener

    init {
        padded()
        addView(TextView(context).apply { setText(R.string.your_sections_footer) })
    }

    fun bind(listener: InteractionListener) = Unit
}
