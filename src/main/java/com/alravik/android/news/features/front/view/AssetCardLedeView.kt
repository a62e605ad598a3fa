package com.alravik.android.news.features.front.view

import android.content.Context
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener

/** The hero card at the top of a front: a tall image, the title larger. */
class AssetCardLedeView(context: Context) : FrontCardView(context) {
    private var heroSpikesEnabled = false

    /** With hero spikes the hero's summary gives way to them, so it is hidden. */
    fun setHeroSpikesEnabled(enabled: Boolean) {
        heroSpikesEnabled = enabled
    }

    fun setData(vm: FrontContentViewModel, clickListener: SectionNewsListClickListener, iconListener: IconStatusUpdateRegistrationListener) {
        bindCard(vm, vm.cropRatio, iconListener)
        title.textSize = 24f
        if (heroSpikesEnabled) summary.visibility = GONE
    }
}
