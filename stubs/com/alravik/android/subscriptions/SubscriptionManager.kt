/*
 * Stand-in for the subscription and sign-in library (its account, entitlement and purchase services cannot be had
 * here). It answers as that library does for a reader who is signed out and has not paid: no subscription, no
 * feature; sign-in and purchase flows are not available, so they change nothing. Only a test's own call to
 * setAccessForTest grants access.
 */
package com.alravik.android.subscriptions

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alravik.android.features.SubscriptionFeature
import timber.log.Timber

object SubscriptionManager {
    private val featureAccess = SubscriptionFeature.entries.associate { it.id to MutableLiveData(false) }
    private var subscriber = false

    fun hasFeatureAccess(context: Context, featureId: String): Boolean = hasFeatureAccess(featureId)

    fun hasFeatureAccess(featureId: String): Boolean = featureAccess[featureId]?.value == true

    /** Access to one feature as it changes; null for an id the library does not know. */
    fun getFeatureAccessLiveData(featureId: String): LiveData<Boolean>? = featureAccess[featureId]

    fun hasSubscriptionAccess(context: Context): Boolean = subscriber

    fun isLoggedIn(context: Context): Boolean = subscriber

    /** The library's sign-in flow: not available here, the reader stays signed out. */
    fun startSignIn(context: Context) {
        Timber.w("Sign-in is not available in this build; the reader stays signed out")
    }

    /** The library's subscription offers and purchase flow: not available here, nothing is bought. */
    fun showOffers(context: Context, feature: SubscriptionFeature) {
        Timber.w("Purchases are not available in this build; no access to %s", feature.id)
    }

    /**
     * For tests only: a signed-in subscriber with exactly [features], or (empty) the signed-out, unpaid reader again.
     * Call it on the main thread.
     */
    @VisibleForTesting
    fun setAccessForTest(features: Set<SubscriptionFeature>) {
        subscriber = features.isNotEmpty()
        SubscriptionFeature.entries.forEach { featureAccess.getValue(it.id).value = it in features }
    }
}
