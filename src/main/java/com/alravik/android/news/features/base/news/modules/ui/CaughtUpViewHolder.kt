/*
 * Shows a single TextView whose padding and text size are set once, when the holder is made. Each
 * bind then sets the text from the item's caughtUpCount and replaces the click listener.
 */
package com.alravik.android.news.features.base.news.modules.ui

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.CaughtUpItem

/** "N stories to catch up on", or all caught up, blank until counted; a tap opens the caught-up screen. */
class CaughtUpViewHolder(context: Context) : RecyclerView.ViewHolder(TextView(context)) {
    private val label = itemView as TextView

    init {
        val pad = context.resources.getDimensionPixelSize(R.dimen.module_padding)
        label.setPadding(pad, pad, pad, pad)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    }

    fun bind(item: CaughtUpItem, clickListener: SectionNewsListClickListener, onClicked: () -> Unit) {
        val count = item.caughtUpCount
        // A negative count shows blank text and zero shows caught_up_none. A count of 3 picks the
        // plural form for 3 and also passes 3 as the format argument.
        label.text = if (count < 0) "" else if (count == 0) label.context.getString(R.string.caught_up_none)
        else label.resources.getQuantityString(R.plurals.caught_up_count, count, count)
        label.setOnClickListener {
            // The onClicked callback runs before the listener's onCaughtUpViewClicked.
            onClicked()
            clickListener.onCaughtUpViewClicked()
        }
    }
}
