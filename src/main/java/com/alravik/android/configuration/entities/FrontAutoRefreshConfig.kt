package com.alravik.android.configuration.entities

/** When fronts reload by themselves; times are in minutes. */
class FrontAutoRefreshConfig(
    val enabled: Boolean,
    val defaultRefreshTime: Int,
    /** Per-section overrides of [defaultRefreshTime]. */
    val sections: List<FrontsAutoRefresh>
)

/** The refresh time of the front named [section]. */
class FrontsAutoRefresh(val section: String, val refreshTime: Int)
