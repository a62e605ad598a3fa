package com.alravik.android.news.features.base.front

/**
 * The layouts a section feed can ask for.
 */
object FrontLayout {
    enum class FrontLayoutType(val remoteName: String) {
        STANDARD("standard"),
        TALL_HERO("tall-hero");

        companion object {
            /** The one-column layout a feed names; unknown or missing names give STANDARD. */
            @JvmStatic
            fun getByNameInRemoteConfigForOneColumn(name: String?): FrontLayoutType =
                entries.firstOrNull { it.remoteName.equals(name, ignoreCase = true) } ?: STANDARD
        }
    }
}
