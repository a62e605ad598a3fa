package com.alravik.android.news.features.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.features.front.ActivityNavigation

/**
 * The launcher splash: hands on to the main screen and finishes.
 */
open class ActivityLoading : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, ActivityNavigation::class.java))
        finish()
    }
}
