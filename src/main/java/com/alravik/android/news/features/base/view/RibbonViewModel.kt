package com.alravik.android.news.features.base.view

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.utils.NavigationTransformer
import kotlinx.coroutines.flow.StateFlow

/**
 * The main screen's ribbon, shared by the activity and its fronts (which follow [ribbonState] to load the
 * selected tab's module).
 */
class RibbonViewModel(application: Application) : AndroidViewModel(application) {
    private val repository =
        RibbonRepository(NewsContent.getNavigation(application, R.raw.nav_config, NavigationTransformer()))

    val ribbonState: StateFlow<RibbonRepository.RibbonState> = repository.ribbonState
    val ribbonData: StateFlow<List<RibbonItem>> = repository.ribbonData

    /** The reader tapped the tab [item] at [index]; [context] is the tapping screen's (module tabs need none). */
    @Suppress("UNUSED_PARAMETER")
    fun tabSelected(item: RibbonItem, index: Int, context: Context) {
        repository.select(item, index)
    }

    /** The main screen opened the top-level [module] itself. */
    fun show(module: NavModule) = repository.show(module)
}
