package com.alravik.android.news.features.base.utils

import android.content.Context

object OpinionLabeling {
    /** Whether a card's top label marks an opinion piece, which then gets the opinion colour. */
    @JvmStatic
    fun show(context: Context, topInfo: String, isOpinionLabelingEnabled: Boolean): Boolean =
        isOpinionLabelingEnabled && topInfo.contains("opinion", ignoreCase = true)
}
