package com.alravik.android.news.features.base.news

import android.content.Context
import android.view.View
import android.widget.Toast
import com.alravik.android.ads.AdUtility
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.parseNewsletterResponse
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListAdapter.FrontOembedViewHolder.OembedViewType
import com.alravik.android.news.features.base.tool_tip.SimpleTooltipUtils
import com.alravik.android.news.features.deeplinks.DeepLinkUtilities
import com.alravik.android.news.features.front.ActivityNavigation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Records the life of a front's ads. */
class SetDataAdInteractionListener(val presenter: SectionNewsListPresenter) : AdUtility.AdInteractionListener {
    override fun onAdLoaded(adCount: Int) = Timber.tag("Ads").i("loaded|%s|%d", presenter.navModule.name, adCount)

    override fun onAdFailedToLoad(adCount: Int) = Timber.tag("Ads").w("failed|%s|%d", presenter.navModule.name, adCount)

    override fun onAdClicked(adCount: Int) = Timber.tag("Ads").i("clicked|%s|%d", presenter.navModule.name, adCount)
}

/** Once the create-account tooltip of a signed-out save is closed, the story is saved. */
class SaveLoginStatusCheckListener(
    private val clickListener: NewsListFragment.NewsListClickListener,
    private val content: Content,
    private val view: View
) : SimpleTooltipUtils.OnDismissListener {
    override fun onDismiss() = clickListener.saveContent(content, view)
}

/**
 * The app's answer to an embed's deep link: the screen found opens with the current section;
 * without one the link opens as a web page.
 */
class DeepLinkResponseListener(
    private val fragment: SectionNewsListFragment,
    private val clickListener: SectionNewsListFragment.SectionNewsListClickListener,
    private val oembedViewType: OembedViewType
) : DeepLinkUtilities.DeepLinkListener {
    override fun onIntentDetermined(intent: android.content.Intent?) {
        if (fragment.context == null) return
        clickListener.launchOembedIntent(intent, oembedViewType.url, ActivityNavigation.getCurrentSection().name)
    }
}

/**
 * Signs [emailAddress] up at [signupUrl] (a path on the content API or a full address) for the
 * newsletter [newsletterListCode] of [businessUnitCode], and tells the reader how it went.
 * Returns whether the API confirmed the subscription.
 */
suspend fun signUpForNewsLetterBody(
    context: Context,
    signupUrl: String,
    emailAddress: String,
    businessUnitCode: String?,
    newsletterListCode: String?
): Boolean {
    val form = mapOf("email" to emailAddress, "newsletterListCode" to newsletterListCode.orEmpty(), "businessUnitCode" to businessUnitCode.orEmpty())
    val ok = withContext(Dispatchers.IO) {
        runCatching { ContentRetriever(context).post(signupUrl, form, ::parseNewsletterResponse).status == "subscribed" }
            .onFailure { Timber.w(it, "newsletter sign-up failed") }
            .getOrDefault(false)
    }
    Toast.makeText(context, if (ok) R.string.newsletter_signed_up else R.string.newsletter_error, Toast.LENGTH_SHORT).show()
    return ok
}

/** The name analytics know a section by: its module name (the nav config gives no other). */
val NavModule.analyticsTrackingName: String get() = name
