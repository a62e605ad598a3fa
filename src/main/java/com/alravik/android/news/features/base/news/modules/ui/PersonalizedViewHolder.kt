package com.alravik.android.news.features.base.news.modules.ui

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.configuration.entities.PersonalizeModuleType
import com.alravik.android.news.features.base.horoscopes.HoroscopesModule
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListPersonalizedContentItem
import com.alravik.android.news.features.base.news.SectionNewsListAdapter
import com.alravik.android.news.features.my_topics.ManageFollowTopicsActivity

/**
 * Shows one personalized module (editors' picks, weather, topics, subscriber exclusives,
 * suggested topics, horoscopes, local news). A module still loading shimmers and is redrawn once
 * its stories arrive.
 */
class PersonalizedViewHolder(context: Context, private val adapter: SectionNewsListAdapter) :
    RecyclerView.ViewHolder(FrameLayout(context)) {

    private val container = itemView as FrameLayout

    /** The follow listener of the last bind, for topic modules. */
    var followListener: ManageFollowTopicsActivity.OnTopicFollowListener? = null
        private set

    fun bind(item: NewsListPersonalizedContentItem, followListener: ManageFollowTopicsActivity.OnTopicFollowListener?) {
        this.followListener = followListener
        val module = item.module
        container.removeAllViews()
        container.clearAnimation()
        if (module.config.type == PersonalizeModuleType.HOROSCOPES) {
            container.addView(ComposeView(container.context).apply {
                setContent { HoroscopesModule(bindingAdapterPosition, module.clickListener) }
            })
            return
        }
        container.addView(module.createView(bindingAdapterPosition))
        if (!module.isLoaded) {
            starShimmer()
            module.load {
                val position = adapter.model.newsListItems.indexOf(item)
                if (position >= 0) adapter.notifyItemChanged(position)
            }
        }
    }

    /** Pulses the module while its stories load; the next bind stops it. */
    fun starShimmer() {
        val pulse = AlphaAnimation(1f, 0.4f).apply {
            duration = 600
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
        container.startAnimation(pulse)
    }
}
