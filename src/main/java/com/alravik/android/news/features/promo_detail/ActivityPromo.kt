package com.alravik.android.news.features.promo_detail

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The in-app web screen for promos, embedded (oEmbed) items and the horoscopes page: the builders carry
 * the page's address and where it was opened from.
 */
class ActivityPromo : AppCompatActivity() {
    companion object {
        const val EXTRA_URL = "URL"
        const val EXTRA_SECTION_NAME = "SECTION_NAME"
        /** Which kind of page the screen shows: one of the PAGE_* values. */
        const val EXTRA_PAGE = "PAGE"
        const val PAGE_OEMBED = "oembed"
        const val PAGE_HOROSCOPES = "horoscopes"

        fun getOembedIntent(context: Context?, url: String?, sectionName: String?): Intent =
            updateOembedIntent(Intent(context, ActivityPromo::class.java).putExtra(EXTRA_URL, url), sectionName)

        /** Marks a prepared intent (for instance a deep link's) as an embed opened from [sectionName]. */
        fun updateOembedIntent(intent: Intent, sectionName: String?): Intent =
            intent.putExtra(EXTRA_PAGE, PAGE_OEMBED).putExtra(EXTRA_SECTION_NAME, sectionName)

        fun getHoroscopesIntent(context: Context, url: String): Intent =
            Intent(context, ActivityPromo::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_PAGE, PAGE_HOROSCOPES)
    }
}
