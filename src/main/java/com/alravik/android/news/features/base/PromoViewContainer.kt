package com.alravik.android.news.features.base

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar

/**
 * Shows a PROMO module's web page in place of the story list; the page's title goes to the
 * toolbar once loaded.
 */
class PromoViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val promoWebview = WebView(context)
    private var toolbar: ActionBar? = null

    init {
        addView(promoWebview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        promoWebview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.title?.takeIf { it.isNotBlank() }?.let { toolbar?.title = it }
            }
        }
    }

    fun setToolbar(actionBar: ActionBar?) {
        toolbar = actionBar
    }

    /** Restores the page and its history saved into [state]; nothing happens for null. */
    fun setState(state: Bundle?) {
        state?.let { promoWebview.restoreState(it) }
    }

    /** Loads [url], unless the page already shows it. */
    fun setData(url: String?) {
        if (!url.isNullOrEmpty() && promoWebview.url != url) promoWebview.loadUrl(url)
    }
}
