/*
 * Turns DiscoverNewsListItemArgs into a Discover list item and draws that item as a Compose card.
 * The factory takes the front's click listener once, through its assisted Hilt factory. It then
 * pairs that same listener with each set of args given to create. DiscoverModule builds the
 * Discover URL from the environment's base URL and the args, and sends taps on the card back
 * through the listener the item carries.
 */
package com.alravik.android.news.features.base.news.listitems

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alravik.android.configuration.entities.FrontModuleConfig
import com.alravik.android.news.R
import com.alravik.android.news.core.ui.SizeClass
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** What the Discover module is made with. */
data class DiscoverNewsListItemArgs(
    val moduleConfig: FrontModuleConfig,
    val isProduction: Boolean,
    val supportsAR: Boolean,
    val sizeClass: SizeClass,
    val cst: String
)

/** The Discover module: a card opening the Discover page (in AR where the device supports it). */
class DiscoverNewsListItem(val args: DiscoverNewsListItemArgs, val clickListener: SectionNewsListClickListener) :
    NewsListItem(ViewTypes.VIEW_TYPE_DISCOVER)

/** Makes the list items that are built with the front's click listener. */
class NewsListItemFactory @AssistedInject constructor(@Assisted private val clickListener: SectionNewsListClickListener) {

    /**
     * Every item made by one factory shares the listener passed to HiltFactory.create. Its view
     * type, VIEW_TYPE_DISCOVER, is what the view holder factory matches to draw it with
     * DiscoverModule.
     */
    fun create(args: DiscoverNewsListItemArgs): NewsListItem = DiscoverNewsListItem(args, clickListener)

    @dagger.assisted.AssistedFactory
    interface HiltFactory {
        fun create(clickListener: SectionNewsListClickListener): NewsListItemFactory
    }
}

@Composable
fun DiscoverModule(item: DiscoverNewsListItem) {
    val context = LocalContext.current
    val args = item.args
    // trimEnd('/') means a base URL ending in a slash still gives exactly one slash before
    // discover; supportsAR is written into the query as true or false.
    val url = ApiEnvironmentManager.getBaseUrl(context).trimEnd('/') + "/discover?cst=" + args.cst + "&ar=" + args.supportsAR
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)
            .clickable { item.clickListener.launchOembedIntent(null, url, "discover") },
        elevation = 2.dp
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.module_title_discover), fontSize = 20.sp)
            // The detail text follows the same supportsAR flag that sets the ar query value, so
            // the card's text matches the page it opens.
            Text(stringResource(if (args.supportsAR) R.string.discover_detail_ar else R.string.discover_detail))
        }
    }
}
