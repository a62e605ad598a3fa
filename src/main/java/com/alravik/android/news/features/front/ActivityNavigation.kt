package com.alravik.android.news.features.front

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The main screen: the toolbar and the ribbon over the section front.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ActivityNavigation : Hilt_ActivityNavigation() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)
        setSupportActionBar(findViewById(R.id.toolbar))
    }
}
