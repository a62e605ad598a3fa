/*
 * The one builder sets both extras on an intent for this activity, passing a null asset id or
 * section through as given.
 */
package com.alravik.android.news.features.standalone

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A single story shown on its own, as from the breaking-news bar. */
class ActivityStandaloneNews : AppCompatActivity() {
    companion object {
        const val EXTRA_ASSET_ID = "ASSET_ID"
        const val EXTRA_ANALYTICS_SECTION = "ANALYTICS_SECTION"

        fun getBreakingNewsIntent(context: Context?, assetId: String?, analyticsSection: String?): Intent =
            Intent(context, ActivityStandaloneNews::class.java)
                .putExtra(EXTRA_ASSET_ID, assetId)
                .putExtra(EXTRA_ANALYTICS_SECTION, analyticsSection)
    }
}
