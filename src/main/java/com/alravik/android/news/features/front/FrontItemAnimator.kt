package com.alravik.android.news.features.front

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The fronts' item animator: items slide in and out, while a changed item is redrawn in place
 * rather than cross-faded, so rebinding a card does not flash.
 */
class FrontItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
