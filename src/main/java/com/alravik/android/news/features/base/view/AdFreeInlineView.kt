package com.alravik.android.news.features.base.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * The ad-free upsell row on a front.
 */
class AdFreeInlineView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad)
        setBackgroundResource(R.color.standard_offwhite_background_color)
        addView(TextView(context).apply { setText(R.string.ad_free_title); textSize = 18f })
        addView(TextView(context).apply { setText(R.string.ad_free_message) })
    }
}
