package com.alravik.android.news.features.base.view

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Where a tab sits in its row: from [left] for [width]. */
@Immutable
data class TabPosition(val left: Dp, val width: Dp) {
    val right: Dp get() = left + width
}

private enum class Slot { Tabs, Divider, Indicator }

/** The Material tab height; tabs are at least this tall. */
private val TabHeight = 48.dp

/**
 * A horizontally scrolling tab row whose tabs are as wide as their content (no fixed minimum tab width, unlike
 * the Material scrollable row): [edgePadding] before the first and after the last tab, [tabPadding] between
 * tabs; no tab is narrower than twice [minTabContentPadding] or lower than the Material tab height (48dp).
 * The row scrolls so the selected tab is centred when it can be. [indicator] is laid over the whole row and
 * gets every tab's position; [divider] sits at the bottom.
 */
@Composable
fun CustomWidthScrollableTabRow(
    selectedTabIndex: Int,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    edgePadding: Dp,
    indicator: @Composable (tabPositions: List<TabPosition>) -> Unit,
    divider: @Composable () -> Unit,
    tabPadding: Dp,
    minTabContentPadding: Dp,
    tabs: @Composable () -> Unit
) {
    val scrollState = rememberScrollState()
    var centres by remember { mutableStateOf<List<Int>>(emptyList()) }
    var viewportWidth by remember { mutableStateOf(0) }
    LaunchedEffect(selectedTabIndex, centres, viewportWidth) {
        centres.getOrNull(selectedTabIndex)?.let { scrollState.animateScrollTo((it - viewportWidth / 2).coerceAtLeast(0)) }
    }
    Surface(modifier = modifier, color = backgroundColor) {
        SubcomposeLayout(
            Modifier.fillMaxWidth()
                .wrapContentSize(Alignment.CenterStart)
                .horizontalScroll(scrollState)
                .selectableGroup()
                .clipToBounds()
        ) { constraints ->
            val edge = edgePadding.roundToPx()
            val gap = tabPadding.roundToPx()
            val tabConstraints = constraints.copy(
                minWidth = 2 * minTabContentPadding.roundToPx(),
                maxWidth = Constraints.Infinity,
                minHeight = TabHeight.roundToPx()
            )
            val placeables = subcompose(Slot.Tabs, tabs).map { it.measure(tabConstraints) }
            val layoutWidth = 2 * edge + placeables.sumOf { it.width } + gap * (placeables.size - 1).coerceAtLeast(0)
            val layoutHeight = placeables.maxOfOrNull { it.height } ?: 0
            layout(layoutWidth, layoutHeight) {
                val positions = ArrayList<TabPosition>(placeables.size)
                var left = edge
                placeables.forEach {
                    it.placeRelative(left, 0)
                    positions += TabPosition(left.toDp(), it.width.toDp())
                    left += it.width + gap
                }
                subcompose(Slot.Divider, divider).forEach {
                    val p = it.measure(Constraints(minWidth = layoutWidth, maxWidth = layoutWidth, maxHeight = layoutHeight))
                    p.placeRelative(0, layoutHeight - p.height)
                }
                subcompose(Slot.Indicator) { indicator(positions) }.forEach {
                    it.measure(Constraints.fixed(layoutWidth, layoutHeight)).placeRelative(0, 0)
                }
                centres = positions.map { ((it.left + it.right) / 2).roundToPx() }
                viewportWidth = constraints.maxWidth
            }
        }
    }
}
