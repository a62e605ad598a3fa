package com.alravik.android.news.features.base.targeting.module_components

/** One analytics entry of a targeted module; type "view" names the module in its impressions. */
interface Analytics {
    val type: String?
    val value: String?
}

class AnalyticsImpl(override var type: String?, override var value: String?) : Analytics
