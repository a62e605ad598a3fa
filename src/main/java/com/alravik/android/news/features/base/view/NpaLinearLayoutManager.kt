package com.alravik.android.news.features.base.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list layout without predictive item animations, which would otherwise trip over items
 * the front's adapter inserts and removes in place.
 */
open class NpaLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
