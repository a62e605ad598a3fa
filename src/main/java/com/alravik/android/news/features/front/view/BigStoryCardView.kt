/*
 * Stacks a main FrontCardView over a vertical list of child cards. setData binds the main card,
 * then rebuilds the child list from scratch, wiring each child's taps to the one shared click
 * listener.
 */
package com.alravik.android.news.features.front.view

import android.content.Context
import android.widget.LinearLayout
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener

/**
 * The big story: its main card, then a small card for each related story; a related card's tap
 * opens that story.
 */
class BigStoryCardView(context: Context) : LinearLayout(context) {
    val main = FrontCardView(context)
    private val children = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(main)
        addView(children)
    }

    fun setData(
        vm: FrontContentViewModel,
        childItems: List<Pair<Content, FrontContentViewModel?>>?,
        clickListener: SectionNewsListClickListener,
        position: Int
    ) {
        // With a null icon listener, bindCard skips registering these save icons.
        main.bindCard(vm, vm.cropRatio, null)
        main.title.textSize = 26f
        children.removeAllViews()
        // A null list adds no children. A pair without a view model is skipped, so the list can
        // hold fewer cards than childItems has pairs. Each child reports the big story's own
        // position.
        childItems?.forEach { (content, childVm) ->
            if (childVm == null) return@forEach
            val card = FrontCardView(context)
            card.bindCard(childVm, childVm.cropRatio, null)
            card.setContentClickListener { clickListener.onContentClicked(content, it, position, null) }
            card.setSaveClickListener { clickListener.onSaveClicked(content, it) }
            children.addView(card)
        }
    }

    fun setContentClickListener(listener: (android.view.View) -> Unit) = main.setContentClickListener(listener)
}
