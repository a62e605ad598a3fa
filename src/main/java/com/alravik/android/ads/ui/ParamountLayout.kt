package com.alravik.android.ads.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.alravik.android.news.R

/**
 * Holds an ad on a front. A single-column ad keeps the front's side padding; a paramount ad
 * spreads edge to edge.
 */
class ParamountLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class ParamountMode { SINGLECOLUMN, PARAMOUNT }

    var paramountMode: ParamountMode = DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
        set(value) {
            field = value
            val side = if (value == ParamountMode.PARAMOUNT) 0
            else resources.getDimensionPixelSize(R.dimen.paramount_header_side_padding)
            setPadding(side, paddingTop, side, paddingBottom)
        }

    init {
        paramountMode = DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
    }

    companion object {
        @JvmField
        val DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN = ParamountMode.SINGLECOLUMN
    }
}
