/*
 * A bold TextView with the module's padding, halved at the bottom so the header sits closer to the
 * items below it. Bind only swaps the text, so the styling set at construction carries over when
 * the holder is reused.
 */
package com.alravik.android.news.features.base.news.ui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.NewsListHeaderItem

/** A header line over a group of stories, such as "More Stories" above load more. */
class ModuleHeaderViewHolder(context: Context) : RecyclerView.ViewHolder(TextView(context)) {
    private val label = (itemView as TextView).apply {
        val pad = context.resources.getDimensionPixelSize(R.dimen.module_padding)
        setPadding(pad, pad, pad, pad / 2)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        // Passing the current typeface keeps its font family and adds bold.
        setTypeface(typeface, Typeface.BOLD)
    }

    fun bindHeaderItem(item: NewsListHeaderItem) {
        label.text = item.label
    }
}
