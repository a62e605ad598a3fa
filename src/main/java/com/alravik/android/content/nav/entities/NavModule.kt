package com.alravik.android.content.nav.entities

/**
 * One section of the app's navigation (res/raw/nav_config): a front the ribbon and the section lists can open.
 *
 * @property name Unique key of the module, used to look it up and to save which front is shown.
 * @property title The label shown to readers.
 * @property url The section's page; a path starting with "/" is relative to the API base URL until a
 * [com.alravik.android.utils.NavigationTransformer] resolves it. Empty when the config gives none.
 * @property isFree False for modules whose front sits behind the subscription paywall.
 * @property children Sub-modules; a parent opens its first child.
 */
data class NavModule(
    val name: String,
    val title: String,
    val url: String,
    val navigationType: NavType,
    val isFree: Boolean = true,
    val attributes: Attributes = Attributes(),
    val children: List<NavModule>? = null
) {
    /** What a module's front shows. */
    enum class NavType {
        /** A feed of stories. */
        HEADLINES,
        /** Stories of the reader's local publications. */
        LOCAL,
        /** A web page shown in the promo view instead of the story list. */
        PROMO
    }

    /** @property feedUrlSuffixPhone Appended to the module's feed URL when phones load more stories; may be empty. */
    data class Attributes(val feedUrlSuffixPhone: String = "")
}
