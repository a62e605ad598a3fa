package com.alravik.android.news.features.front.modules.personalization

import android.content.Context
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.subscriptions.SubscriptionManager

/** The ad-free upsell module shows to readers who do not have ad-free access yet. */
fun isAdFreeInlineModuleActive(context: Context): Boolean =
    !SubscriptionManager.hasFeatureAccess(context, SubscriptionFeature.AdFree.id)
