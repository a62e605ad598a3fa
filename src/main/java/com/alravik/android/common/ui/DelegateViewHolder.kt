package com.alravik.android.common.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder that binds whatever list item its delegate was made for.
 */
abstract class DelegateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData(data: Any)
}
