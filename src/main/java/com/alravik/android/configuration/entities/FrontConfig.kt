package com.alravik.android.configuration.entities

import com.alravik.android.configuration.impl.FrontElementType

/**
 * How one section front is laid out: how many feed stories it shows and which modules sit among
 * them (see [ApplicationConfiguration.getFrontConfig][com.alravik.android.news.features.configuration.ApplicationConfiguration.getFrontConfig]).
 */
class FrontConfig(
    /** The front's modules in config order; the front sorts this list by position in place. */
    val moduleConfigs: MutableList<FrontModuleConfig>,
    /** How many feed stories the front shows; 0 means the front's default. */
    val contentLength: Int = 0,
    /** Null when the config does not say. */
    val isPackagedContentEnabled: Boolean? = null,
    val isTallStackedHeroFirstElementEnabled: Boolean = false,
    /** The tall stacked hero takes its spikes from the hero story instead of the next stories. */
    val isTallStackedHeroHeroSpikesEnabled: Boolean = false,
    val tallStackedHeroFirstElementCards: Int = 0,
    /** Tags of the day gallery; the DAY_GALLERY module is skipped without them. */
    val dayGalleryTags: List<String>? = null
) {
    val isCaughtUpConfigured: Boolean
        get() = moduleConfigs.any { it.type == FrontElementType.SECTION_CAUGHT_UP }
}

/**
 * One module of a front: its [type] and the list [position] it takes among the stories; the other
 * fields are used by the module types named beside them.
 */
class FrontModuleConfig(
    val type: FrontElementType,
    val position: Int,
    /** Items the module shows; for SECTION_CAUGHT_UP, the number of stories frozen for catching up. */
    val itemCount: Int = 0,
    /** SECTION_CAUGHT_UP: how long a frozen list of stories is kept. */
    val frozenMinutes: Int = 0,
    /** AD: the ad slot's name reported with the ad. */
    val internalPositionName: String? = null,
    /** OEMBED: the device feature the embed needs (e.g. "AR"), empty when none. */
    val requirements: String = "",
    val contentId: String? = null,
    val deepLinkUrl: String? = null,
    /** OEMBED: height in dp. */
    val height: Int = 0,
    val htmlUrl: String? = null,
    /** OEMBED: padding in dp. */
    val padding: Int = 0,
    val elevatedBorder: Boolean = false
)
