package com.alravik.android.news.features.base.front

import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.common.ui.view.ErrorHandlingView
import com.alravik.android.configuration.entities.FrontConfig
import com.alravik.android.configuration.entities.FrontModuleConfig
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.PhoneSectionNewsListAdapter.TaboolaPromo
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil
import com.alravik.android.news.features.base.utils.NavModuleContentLoader
import com.alravik.android.news.features.base.view.LocalPromoView
import java.util.LinkedList
import java.util.Queue

/**
 * The rules and the small views the section fronts share.
 */
object FrontUtilities {

    /** Told the email a reader entered in a newsletter sign-up row. */
    fun interface EmailSubmissionListener {
        fun onEmailSubmitted(email: String)
    }

    /** What the local section of a front can show. */
    enum class LocalSectionState { NONE, PROMO, ERROR, CONTENT }

    @JvmStatic
    fun isForYouFront(navModule: NavModule): Boolean = navModule.name == "foryou"

    @JvmStatic
    fun isPopularFront(navModule: NavModule): Boolean = navModule.name == "popular"

    @JvmStatic
    fun isLocalFront(navModule: NavModule): Boolean = navModule.navigationType == NavModule.NavType.LOCAL

    /** The end-of-section footer goes on story fronts other than For You and popular. */
    @JvmStatic
    fun isEligibleForFooter(navModule: NavModule): Boolean =
        navModule.navigationType == NavModule.NavType.HEADLINES && !isForYouFront(navModule) && !isPopularFront(navModule)

    @JvmStatic
    fun isBrandedContentTilePresent(frontConfig: FrontConfig?): Boolean =
        frontConfig?.moduleConfigs?.any { it.type == FrontElementType.BRANDED_CONTENT } == true

    @JvmStatic
    fun sortByPosition(moduleConfigs: MutableList<FrontModuleConfig>) = moduleConfigs.sortBy { it.position }

    /**
     * The feed's stories in order, each id once, at most [limit] of them (0: all). The branded
     * content tile takes the place of one story.
     */
    @JvmStatic
    fun createContentQueue(contents: List<Content>, limit: Int, brandedContentTilePresent: Boolean): Queue<Content> {
        val max = if (limit <= 0) Int.MAX_VALUE else if (brandedContentTilePresent) limit - 1 else limit
        return contents.distinctBy { it.id }.take(max.coerceAtLeast(0)).toCollection(LinkedList())
    }

    /**
     * A configured front shows promotional stories as gloss cards; recommendation promos only
     * when [includeRecommendations].
     */
    @JvmStatic
    fun isPromotedToGloss(frontConfig: FrontConfig?, content: Content, includeRecommendations: Boolean): Boolean =
        frontConfig != null && content.isPromo && (includeRecommendations || content !is TaboolaPromo)

    /**
     * NONE when the app offers no local publication, PROMO while none is chosen, ERROR when the
     * given loader has no local feed, else CONTENT.
     */
    @JvmStatic
    fun getLocalSectionState(context: Context?, loader: NavModuleContentLoader?): LocalSectionState {
        context ?: return LocalSectionState.NONE
        return when {
            LocalPropertiesUtil.getLocalProperties(context).isEmpty() -> LocalSectionState.NONE
            LocalPropertiesUtil.getSelectedAppId(context) == null -> LocalSectionState.PROMO
            loader != null && loader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType()) == null ->
                LocalSectionState.ERROR
            else -> LocalSectionState.CONTENT
        }
    }

    @JvmStatic
    fun getHeaderView(parent: ViewGroup): TextView = TextView(parent.context).apply {
        textSize = 20f
        setTypeface(typeface, android.graphics.Typeface.BOLD)
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad / 2)
    }

    @JvmStatic
    fun getFooterView(context: Context): TextView = TextView(context).apply {
        setText(R.string.front_footer)
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad * 2, pad, pad * 2)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    @JvmStatic
    fun getLocalPromoView(context: Context): LocalPromoView = LocalPromoView(context)

    @JvmStatic
    fun getLocalErrorView(parent: ViewGroup): ErrorHandlingView = ErrorHandlingView(parent.context)

    /** An embed: its web view under a transparent layer that takes the taps. */
    @JvmStatic
    fun getOembedView(context: Context): FrameLayout = FrameLayout(context).apply {
        addView(WebView(context))
        addView(View(context))
    }

    /** A sign-up row: the email field and its button, which hands a valid email to [listener]. */
    @JvmStatic
    fun getNewsLetterView(context: Context, listener: EmailSubmissionListener): View {
        val email = EditText(context).apply { setHint(R.string.newsletter_email_hint) }
        val error = TextView(context).apply { setText(R.string.newsletter_invalid_email); visibility = View.GONE }
        val button = Button(context).apply { setText(R.string.newsletter_sign_up) }
        button.setOnClickListener {
            val text = email.text.toString().trim()
            val valid = Patterns.EMAIL_ADDRESS.matcher(text).matches()
            error.visibility = if (valid) View.GONE else View.VISIBLE
            if (valid) listener.onEmailSubmitted(text)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { setText(R.string.newsletter_title) })
            addView(email)
            addView(error)
            addView(button)
        }
    }
}
