package com.alravik.android.news.features.promo_detail

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.news.articles.entities.Content

/**
 * The in-app web screen for promos, embedded (oEmbed) items and the horoscopes page: the builders carry
 * the page's address and where it was opened from.
 */
class ActivityPromo : AppCompatActivity() {
    companion object {
        const val EXTRA_URL = "URL"
        const val EXTRA_SECTION_NAME = "SECTION_NAME"
        const val EXTRA_TITLE = "TITLE"
        /** True when the page is a sponsored or promotional item rather than newsroom content. */
        const val EXTRA_IS_PROMO = "IS_PROMO"
        /** Which kind of page the screen shows: one of the PAGE_* values. */
        const val EXTRA_PAGE = "PAGE"
        const val PAGE_OEMBED = "oembed"
        const val PAGE_HOROSCOPES = "horoscopes"
        const val PAGE_PROMO = "promo"

        fun getOembedIntent(context: Context?, url: String?, sectionName: String?): Intent =
            updateOembedIntent(Intent(context, ActivityPromo::class.java).putExtra(EXTRA_URL, url), sectionName)

        /** Marks a prepared intent (for instance a deep link's) as an embed opened from [sectionName]. */
        fun updateOembedIntent(intent: Intent, sectionName: String?): Intent =
            intent.putExtra(EXTRA_PAGE, PAGE_OEMBED).putExtra(EXTRA_SECTION_NAME, sectionName)

        fun getHoroscopesIntent(context: Context, url: String): Intent =
            Intent(context, ActivityPromo::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_PAGE, PAGE_HOROSCOPES)

        /** Opens a promo by its web address (for promos that have no story id). */
        fun getPromoURLIntent(context: Context?, promo: Content?, sectionName: String?, isPromo: Boolean): Intent =
            Intent(context, ActivityPromo::class.java)
                .putExtra(EXTRA_URL, promo?.url)
                .putExtra(EXTRA_TITLE, promo?.headline)
                .putExtra(EXTRA_SECTION_NAME, sectionName)
                .putExtra(EXTRA_IS_PROMO, isPromo)
                .putExtra(EXTRA_PAGE, PAGE_PROMO)
    }
}
