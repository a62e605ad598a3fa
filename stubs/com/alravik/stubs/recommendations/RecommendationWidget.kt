// Stand-in for the recommendation service's SDK widget (the service is not rebuilt here): a plain,
// empty view that keeps the placement it was set up with.
package com.alravik.stubs.recommendations

import android.content.Context
import android.widget.FrameLayout

class RecommendationWidget(context: Context) : FrameLayout(context) {
    var pageUrl: String? = null
    var pageType: String? = null
    var placement: String? = null
    var mode: String? = null
    var targetType: Int = 0
}
