package com.alravik.android.news.features.base.view

import android.content.Context
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener
import com.alravik.android.news.features.front.view.FrontCardView

/**
 * A promoted story: a wide image card; style 0 draws it dark (gloss), any other style light.
 */
class FrontGlossArticle(context: Context) : FrontCardView(context) {
    var style = 0
        private set

    fun setStyle(style: Int) {
        this.style = style
    }

    fun setData(vm: FrontContentViewModel?, iconListener: IconStatusUpdateRegistrationListener) {
        vm ?: return
        vm.theme = if (style == 0) FrontContentViewModel.Theme.THEME_DARK else FrontContentViewModel.Theme.THEME_LIGHT
        bindCard(vm, "16_9", iconListener)
    }
}
