package com.alravik.android.news.features.base.news.ui

import android.view.ViewGroup

/** Makes the view holders of some view types; null for the types it does not make. */
interface ViewHolderFactory<T> {
    fun getViewHolder(parent: ViewGroup, viewType: Int): T?
}
