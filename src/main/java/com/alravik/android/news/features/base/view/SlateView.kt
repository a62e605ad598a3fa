package com.alravik.android.news.features.base.view

import android.content.Context
import android.widget.LinearLayout

/**
 * The row of a targeted module: an empty column the module's template fills when bound.
 */
class SlateView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
