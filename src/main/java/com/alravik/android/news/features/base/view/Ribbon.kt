/*
 * Draws a horizontally scrollable tab strip from view model state, with an underline indicator
 * sized to each tab's text rather than to the whole tab. Ribbon collects the ribbon state and data
 * flows and keeps a list of measured text widths, indexed like the data. It passes the selected
 * tab's position and measured width to tabIndicatorOffsetCustom, which animates the indicator's
 * width and offset. Clicks are sent to the view model's tabSelected, and nothing is drawn while
 * the state says the ribbon is hidden.
 */
package com.alravik.android.news.features.base.view

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alravik.android.news.R
import com.alravik.android.news.core.ui.SizeClass
import com.alravik.android.news.core.ui.getSizeClass

/**
 * PUBLICATIONS_MODULE joins this prefix with "publications", giving "module:publications".
 */
const val MODULE_PREFIX = "module:"
const val PUBLICATIONS_MODULE = MODULE_PREFIX + "publications"

@Composable
fun Ribbon(viewModel: RibbonViewModel) {
    val ribbonState by viewModel.ribbonState.collectAsState()
    // The selected index may be null: then no tab is marked selected, but the indicator still
    // falls back to index 0.
    val selectedTabIndex = ribbonState.selectedIndex
    val visible = ribbonState.visible

    val ribbonData by viewModel.ribbonData.collectAsState()
    // Holds one width per ribbon item, each 0.dp until its Text reports a measured size; remember
    // has no key, so this block runs only once.
    val tabWidths = remember {
        mutableStateListOf<Dp>().apply { repeat(ribbonData.size) { add(0.dp) } }
    }
    // Resizes the list when the item count changes so that tabWidths[index] stays in bounds; every
    // width resets to 0.dp until the tabs are measured again.
    if (tabWidths.size != ribbonData.size) {
        tabWidths.clear()
        repeat(ribbonData.size) { tabWidths.add(0.dp) }
    }

    val context = LocalContext.current
    val density = LocalDensity.current

    if (visible) {
        // Wide size classes get 20.dp of edge padding and all others get 12.dp.
        val edgePadding = if (context.getSizeClass() == SizeClass.Wide) 20.dp else 12.dp
        CustomWidthScrollableTabRow(
            selectedTabIndex = selectedTabIndex ?: 0,
            backgroundColor = colorResource(R.color.ui_ribbon_nav_background),
            edgePadding = edgePadding,
            indicator = { tabPositions ->
                TabRowDefaults.Indicator(
                    modifier = Modifier.tabIndicatorOffsetCustom(
                        tabPositions[selectedTabIndex ?: 0],
                        tabWidths[selectedTabIndex ?: 0]
                    ),
                    height = 3.dp,
                    color = colorResource(id = ribbonData[selectedTabIndex ?: 0].highlightColor)
                )
            },
            divider = {},
            tabPadding = 20.dp,
            minTabContentPadding = 12.dp,
            tabs = {
                ribbonData.forEachIndexed { index, ribbonItem ->
                    val isSelected = selectedTabIndex != null && selectedTabIndex == index
                    // Keyed remember keeps the same click lambda across recompositions until the
                    // view model, item, index or context changes.
                    val tabContentClickListener = remember(viewModel, ribbonItem, index, context) {
                        { viewModel.tabSelected(ribbonItem, index, context) }
                    }
                    Tab(
                        selected = isSelected,
                        onClick = tabContentClickListener,
                        modifier = Modifier.padding(horizontal = 3.dp),
                        content = {
                            // Record the measured width so the indicator can match the tab content
                            Text(
                                text = ribbonItem.title,
                                fontWeight = if (selectedTabIndex == index) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.onSizeChanged { size ->
                                    tabWidths[index] = with(density) { size.width.toDp() }
                                }
                            )
                        }
                    )
                }
            }
        )
    }
}

/**
 * Places a tab indicator of the given [width] centered under [currentTabPosition],
 * animating both its width and its horizontal offset.
 */
fun Modifier.tabIndicatorOffsetCustom(
    currentTabPosition: TabPosition,
    width: Dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "tabIndicatorOffset"
        value = currentTabPosition
    }
) {
    // Animates over 250 ms toward the measured width, so the indicator grows from 0.dp once the
    // text is first measured.
    val currentTabWidth by animateDpAsState(
        targetValue = width,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "tabWidthDpAnimation"
    )
    // Centers the indicator under the tab: with left 100.dp, right 200.dp and width 60.dp, the
    // offset is (300 - 60) / 2 = 120.dp, so the indicator spans 120 to 180.dp around the tab's
    // midpoint at 150.dp.
    val indicatorOffset by animateDpAsState(
        targetValue = ((currentTabPosition.left + currentTabPosition.right) - width) / 2,
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "indicatorOffsetDpAnimation"
    )
    // Fills the row width, then pins the content to the bottom start so the offset is measured
    // from the row's left edge.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset)
        .width(currentTabWidth)
}
