/*
 * Hosts the e-edition in Compose. onCreate passes EEditionComposables.EEditionScreen the two
 * activity-scoped view models, a storage-permission helper that reports back into the view model,
 * the subscription offer action and a container for the native SDK fragment.
 */
package com.alravik.android.news.features.e_edition

import android.Manifest
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.features.SubscriptionFeature
import com.alravik.android.news.features.base.view.SetAsHomeScreenModalViewModel
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.PermissionManager

/** The e-edition screen: hosts [EEditionComposables.EEditionScreen]. */
class ActivityEEdition : AppCompatActivity() {
    private val viewModel: EEditionViewModel by viewModels()
    private val setAsHomeScreenModalViewModel: SetAsHomeScreenModalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Permission results go into the view model's permission status, which feeds its uiState.
        val permissionManager =
            PermissionManager(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, viewModel::updatePermissionStatus)
        // It is built on each onCreate, so after a recreate it takes up the SDK fragment that was
        // restored.
        val sdkContainer = ENewspaperSdkContainer(this)
        setContent {
            EEditionComposables.EEditionScreen(
                viewModel,
                setAsHomeScreenModalViewModel,
                permissionManager,
                { SubscriptionManager.showOffers(this, SubscriptionFeature.EEdition) },
                supportFragmentManager,
                sdkContainer,
            )
        }
    }
}
