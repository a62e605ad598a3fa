/*
 * A text view showing one of two glyphs for whether the story with contentId is saved, read from
 * SavedContent on each refresh; nothing observes later changes, so a save made elsewhere shows
 * only once refresh runs again.
 */
package com.alravik.android.news.features.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alravik.android.news.R
import com.alravik.android.news.features.saved.SavedContent

/**
 * The save toggle of a story card: an outlined star, filled once the story is saved.
 */
class SavedArticleIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    var contentId: String? = null
        set(value) {
            field = value
            refresh()
        }

    init {
        textSize = 20f
        contentDescription = context.getString(R.string.save_story)
    }

    fun refresh() {
        // A null id counts as not saved, since the safe call yields null and only true passes.
        val saved = contentId?.let { SavedContent.isSaved(it) } == true
        text = if (saved) "\u2605" else "\u2606"
        isSelected = saved
    }
}
