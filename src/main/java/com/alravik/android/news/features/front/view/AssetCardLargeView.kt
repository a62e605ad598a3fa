package com.alravik.android.news.features.front.view

import android.content.Context
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener

/** The larger story card: the image above the text, at the given crop. */
class AssetCardLargeView(context: Context) : FrontCardView(context) {
    fun setData(vm: FrontContentViewModel, cropRatio: String, iconListener: IconStatusUpdateRegistrationListener) =
        bindCard(vm, cropRatio, iconListener)
}
