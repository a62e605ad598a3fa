package com.alravik.android.news.features.base.view

import androidx.annotation.ColorRes
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.NavModule.NavType
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.news.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One ribbon tab. Navigation tabs carry their [module] and have the id [MODULE_PREFIX] + module name; a tab for
 * a local publication carries its [property] (the front then loads with that publication's app id).
 */
data class RibbonItem(
    val id: String,
    val title: String,
    @ColorRes val highlightColor: Int,
    val module: NavModule? = null,
    val property: Property? = null
) {
    /** A local publication, known to the content API by [appId]. */
    data class Property(val appId: String)
}

/**
 * The ribbon's tabs and which one is selected: one tab per top-level module of the app's [navigation].
 */
class RibbonRepository(navigation: Navigation) {

    /**
     * @property selectedIndex The selected tab's index, null until the reader picks one (the front then shows
     * its own module).
     * @property selectedTab The selected tab.
     * @property visible False when there are no tabs to show.
     */
    data class RibbonState(
        val selectedIndex: Int? = null,
        val selectedTab: RibbonItem? = null,
        val visible: Boolean = true
    )

    private val items = MutableStateFlow(navigation.modules.map { it.toRibbonItem() })
    val ribbonData: StateFlow<List<RibbonItem>> = items.asStateFlow()

    private val state = MutableStateFlow(RibbonState(visible = items.value.isNotEmpty()))
    val ribbonState: StateFlow<RibbonState> = state.asStateFlow()

    fun select(item: RibbonItem, index: Int) {
        state.value = state.value.copy(selectedIndex = index, selectedTab = item)
    }

    /** The screen opened [module]'s front itself: its tab shows selected, with no tap left for a front to follow. */
    fun show(module: NavModule) {
        state.value = state.value.copy(selectedIndex = items.value.indexOfFirst { it.module?.name == module.name }.takeIf { it >= 0 }, selectedTab = null)
    }

    private fun NavModule.toRibbonItem() = RibbonItem(
        id = MODULE_PREFIX + name,
        title = title,
        highlightColor = when (navigationType) {
            NavType.HEADLINES -> R.color.ui_ribbon_highlight
            NavType.LOCAL -> R.color.ui_ribbon_highlight_local
            NavType.PROMO -> R.color.ui_ribbon_highlight_promo
        },
        module = this
    )
}
