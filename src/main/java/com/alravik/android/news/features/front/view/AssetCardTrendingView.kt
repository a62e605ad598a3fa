package com.alravik.android.news.features.front.view

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener

/** A ranked card of a popular front: its rank, from 1, before the title; no image. */
class AssetCardTrendingView(context: Context) : FrontCardView(context) {
    var content: Content? = null
        private set

    fun setData(vm: FrontContentViewModel, content: Content, iconListener: IconStatusUpdateRegistrationListener) {
        this.content = content
        bindCard(vm, "1_1", iconListener)
        image.visibility = GONE
        title.text = "${vm.position + 1}. ${vm.title}"
    }
}
