package com.alravik.android.news.features.base.utils

import com.alravik.android.news.features.base.view.SavedArticleIcon

/**
 * Keeps the save icons a front shows, so their state can be redrawn when a story's saved state
 * changes elsewhere.
 */
interface IconStatusUpdateRegistrationListener {
    fun registerIcon(icon: SavedArticleIcon)
}
