package com.alravik.android.news.features.front

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.alravik.android.news.R
import com.alravik.android.news.features.base.view.Ribbon
import com.alravik.android.news.features.base.view.RibbonViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * The main screen: the toolbar and the ribbon over the section front.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ActivityNavigation : Hilt_ActivityNavigation() {
    private val ribbonViewModel: RibbonViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<ComposeView>(R.id.ribbon).setContent { Ribbon(ribbonViewModel) }
    }
}
