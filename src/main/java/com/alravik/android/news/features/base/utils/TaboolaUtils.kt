package com.alravik.android.news.features.base.utils

import android.content.Context
import android.view.View
import com.alravik.android.news.R
import com.alravik.stubs.recommendations.RecommendationWidget

/**
 * Places the recommendation slots of a front: before load more, a mid slot at the configured
 * position and, on fronts without load more, a bottom slot at the end; after each load-more batch,
 * a mid slot a configured number of stories into the batch.
 */
object TaboolaUtils {

    class PlacementConfig(val enabled: Boolean, val position: Int)

    /** One slot: [adjustedPosition] is its list index; a pre-load-more slot of the standard group is the bottom one. */
    class SinglePositionTaboolaConfig(
        val config: PlacementConfig,
        val isPreLoadMore: Boolean,
        val isStandardTaboolaGroup: Boolean,
        val adjustedPosition: Int
    )

    @JvmStatic
    fun createPreLoadMoreNewsListItems(
        context: Context,
        moduleName: String,
        isContinuousLoadMoreEnabled: Boolean,
        itemCount: Int
    ): List<SinglePositionTaboolaConfig> {
        val res = context.resources
        if (!res.getBoolean(R.bool.taboola_enabled) || itemCount == 0) return emptyList()
        val mid = PlacementConfig(true, res.getInteger(R.integer.taboola_mid_position))
        val configs = mutableListOf<SinglePositionTaboolaConfig>()
        if (mid.position < itemCount) configs += SinglePositionTaboolaConfig(mid, true, false, mid.position)
        if (!isContinuousLoadMoreEnabled) configs += SinglePositionTaboolaConfig(PlacementConfig(true, itemCount), true, true, itemCount)
        return configs
    }

    /**
     * [beforeCount] is the list size before the batch, [afterCount] after it (the load-more stub
     * included when it was put back), [headerIndex] where the "more stories" header is.
     */
    @JvmStatic
    fun createPostLoadMoreNewsListItems(
        context: Context,
        moduleName: String,
        beforeCount: Int,
        afterCount: Int,
        headerIndex: Int
    ): List<SinglePositionTaboolaConfig> {
        val res = context.resources
        if (!res.getBoolean(R.bool.taboola_enabled)) return emptyList()
        val offset = res.getInteger(R.integer.taboola_load_more_offset)
        val position = maxOf(beforeCount, headerIndex + 1) + offset
        if (position >= afterCount) return emptyList()
        return listOf(SinglePositionTaboolaConfig(PlacementConfig(true, offset), false, false, position))
    }

    /** The widget of one placement; the recommendation service itself is not part of this app. */
    @JvmStatic
    fun setupPlacement(
        context: Context,
        pageUrl: String,
        pageType: String,
        placementName: String,
        mode: String,
        targetType: Int,
        moduleName: String
    ): View = RecommendationWidget(context).also {
        it.pageUrl = pageUrl
        it.pageType = pageType
        it.placement = placementName
        it.mode = mode
        it.targetType = targetType
    }
}
