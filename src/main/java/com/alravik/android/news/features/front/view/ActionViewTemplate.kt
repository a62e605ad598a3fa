/*
 * Builds a vertical prompt row from an ActionViewModel. Setting viewModel rebuilds every child: a
 * title, a message and one Button per Action, each of whose clicks runs that action's lambda. The
 * padding is set once at construction, so only the children change between binds.
 */
package com.alravik.android.news.features.front.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * A front row asking the reader something: its model's title and message and one button per
 * action.
 */
class ActionViewTemplate<T : ActionViewTemplate.ActionViewModel>(context: Context) : LinearLayout(context) {

    interface ActionViewModel {
        fun title(context: Context): String
        fun message(context: Context): String
        fun actions(): List<Action>
    }

    class Action(val label: Int, val onClick: (View) -> Unit)

    /**
     * Assigning null leaves the row empty. Assigning the same model again still rebuilds all
     * children.
     */
    var viewModel: T? = null
        set(value) {
            field = value
            render()
        }

    init {
        orientation = VERTICAL
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad)
    }

    private fun render() {
        removeAllViews()
        val vm = viewModel ?: return
        addView(TextView(context).apply { text = vm.title(context); textSize = 18f })
        addView(TextView(context).apply { text = vm.message(context) })
        vm.actions().forEach { action ->
            addView(Button(context).apply { setText(action.label); setOnClickListener(action.onClick) })
        }
    }

    companion object {
        /** The enhanced feedback prompt's model, one for the app. */
        val enhancedViewModel = EnhancedFeedbackViewModel()
    }
}
