/*
 * Each bind clears the vertical layout and rebuilds it: a title, then one tappable row per story
 * from SavedContent.getAll(). Because everything is rebuilt, a recycled holder never keeps the
 * rows of an earlier bind.
 */
package com.alravik.android.news.features.base.news.modules.ui

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListAdapter
import com.alravik.android.news.features.saved.SavedContent

/** The reader's saved stories, newest first, at most the module's item count; a tap opens one. */
class SavedArticlesViewHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {
    private val layout = (itemView as LinearLayout).apply { orientation = LinearLayout.VERTICAL }

    fun bind(itemsSize: Int, adapter: SectionNewsListAdapter) {
        val context = layout.context
        val pad = context.resources.getDimensionPixelSize(R.dimen.module_padding)
        layout.removeAllViews()
        layout.setPadding(pad, pad, pad, pad)
        layout.addView(TextView(context).apply {
            setText(R.string.module_title_saved)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        val saved = SavedContent.getAll()
        // An itemsSize of zero or less shows every saved story; with 5 saved and an itemsSize of
        // 3, only the first 3 are shown.
        for (story in if (itemsSize > 0) saved.take(itemsSize) else saved) {
            layout.addView(TextView(context).apply {
                text = story.headline
                setPadding(0, pad / 2, 0, pad / 2)
                // bindingAdapterPosition is read when the row is tapped, not when it is bound, so
                // it reflects the holder's position at the moment of the tap.
                setOnClickListener { adapter.newsListClickListener.onContentClicked(story, it, bindingAdapterPosition, null) }
            })
        }
    }
}
