/*
 * Builds the local promo card in code, stacking a title, a message and the select and close
 * buttons vertically. Both buttons forward their taps to the one listener given through
 * setLocalPromoViewClickListener, and until one is set, taps do nothing. hideCloseButton takes the
 * close button out of the layout.
 */
package com.alravik.android.news.features.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * Invites the reader to pick a local publication; on a front it can be closed.
 */
class LocalPromoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface LocalPromoViewClickListener {
        fun onSelectPublicationClicked()
        fun onCloseLocalPromoClicked()
    }

    val selectButton = Button(context).apply { setText(R.string.local_promo_select) }
    val closeButton = Button(context).apply { setText(R.string.close) }
    private var listener: LocalPromoViewClickListener? = null

    init {
        orientation = VERTICAL
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad)
        addView(TextView(context).apply { setText(R.string.local_promo_title); textSize = 20f })
        addView(TextView(context).apply { setText(R.string.local_promo_message) })
        addView(selectButton)
        addView(closeButton)
        // The lambdas read listener at tap time, so a listener set after init still gets taps, and
        // a later call replaces it.
        selectButton.setOnClickListener { listener?.onSelectPublicationClicked() }
        closeButton.setOnClickListener { listener?.onCloseLocalPromoClicked() }
    }

    fun setLocalPromoViewClickListener(listener: LocalPromoViewClickListener) {
        this.listener = listener
    }

    fun hideCloseButton() {
        // GONE rather than INVISIBLE, so the button also gives up its space in the column.
        closeButton.visibility = GONE
    }
}
