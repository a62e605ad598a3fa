package com.alravik.android.configuration.entities

/** The app's ad settings. */
class AdConfig(
    /** Ad unit path every ad request of the app starts with. */
    val adUnitPath: String,
    /** Fronts show the branded content tile in their BRANDED_CONTENT slot. */
    val isBrandedContentTileEnabled: Boolean
)

class SearchConfig(private val enabled: Boolean) {
    fun searchEnabled(): Boolean = enabled
}

class ContentApiFeatures(
    /** Load-more requests leave out the stories the front already shows. */
    val excludeAssetIds: Boolean
)

class ContinuousLoadMoreConfig(
    /** How many load-more searches a front runs at most. */
    val searchCount: Int
)

class EnhancedFeedbackConfig(val enabled: Boolean)
