/*
 * Adds nothing to FrontCardView: setData passes the caller's crop ratio straight to bindCard, so
 * "1_1" puts the image beside the text.
 */
package com.alravik.android.news.features.front.view

import android.content.Context
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener

/** The standard story card of a front. */
class AssetCardView(context: Context) : FrontCardView(context) {
    fun setData(vm: FrontContentViewModel, cropRatio: String, iconListener: IconStatusUpdateRegistrationListener) =
        bindCard(vm, cropRatio, iconListener)
}
