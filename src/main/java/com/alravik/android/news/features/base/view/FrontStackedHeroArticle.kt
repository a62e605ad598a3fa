package com.alravik.android.news.features.base.view

import android.content.Context
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.front.view.FrontCardView

/** One page of a stacked hero: a tall card; a story already viewed has its title greyed. */
class FrontStackedHeroArticle(context: Context) : FrontCardView(context) {
    var position = 0
        private set

    fun setData(vm: FrontContentViewModel, clickListener: SectionNewsListClickListener, isViewed: Boolean, position: Int) {
        this.position = position
        vm.isViewed = isViewed
        bindCard(vm, "4_3", null)
    }
}
