/*
 * Builds the ad-free upsell row in code rather than from a layout. It stacks a larger title over a
 * message on a padded off-white background and sends taps to the subscription manager's offers for
 * the ad-free feature.
 */
package com.alravik.android.news.features.base.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.R
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * The ad-free upsell row on a front; a tap shows the ad-free offers.
 */
class AdFreeInlineView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad)
        setBackgroundResource(R.color.standard_offwhite_background_color)
        addView(TextView(context).apply { setText(R.string.ad_free_title); textSize = 18f })
        addView(TextView(context).apply { setText(R.string.ad_free_message) })
        // The listener sits on the whole row, so a tap on the title or the message also opens the
        // offers.
        setOnClickListener { SubscriptionManager.showOffers(context, SubscriptionFeature.AdFree) }
    }
}
