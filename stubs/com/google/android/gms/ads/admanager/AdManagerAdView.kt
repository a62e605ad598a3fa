// Stand-in for the Google Mobile Ads SDK's AdManagerAdView (its package is not served here): an
// empty slot that keeps its ad unit and sizes and measures itself to the first size, serving no ads.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdSize

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adSizes: List<AdSize> = emptyList()
        private set

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSizes.firstOrNull() ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val density = resources.displayMetrics.density
        val width = if (size.width == AdSize.FULL_WIDTH) MeasureSpec.getSize(widthMeasureSpec) else (size.width * density).toInt()
        setMeasuredDimension(width, (size.height * density).toInt())
    }
}
