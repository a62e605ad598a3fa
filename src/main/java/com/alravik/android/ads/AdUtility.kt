package com.alravik.android.ads

import android.content.Context
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.news.features.configuration.ApplicationConfiguration

object AdUtility {

    /** Told when an ad slot asks for another display mode, so the front redraws that ad. */
    interface ParamountAdRequestListener {
        fun onParamountModeRequested(paramountMode: ParamountLayout.ParamountMode, adCount: Int)
    }

    /** Told about the life of the ads on a front; adCount is the ad's index on the front. */
    interface AdInteractionListener {
        fun onAdLoaded(adCount: Int)
        fun onAdFailedToLoad(adCount: Int)
        fun onAdClicked(adCount: Int)
    }

    /** Whether the ad config turns the branded content tile on. */
    @JvmStatic
    fun isBcTileEnabled(context: Context): Boolean =
        ApplicationConfiguration.getAdConfig(context).isBrandedContentTileEnabled
}
