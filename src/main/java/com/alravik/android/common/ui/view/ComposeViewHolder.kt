package com.alravik.android.common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row drawn by Compose: each bind sets the row's content for the bound item.
 */
class ComposeViewHolder(
    val composeView: ComposeView,
    private val content: @Composable (Any) -> Unit
) : RecyclerView.ViewHolder(composeView) {
    fun bindData(data: Any) {
        composeView.setContent { content(data) }
    }
}
