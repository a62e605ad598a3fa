package com.alravik.android.news.features.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.features.base.view.SetAsHomeScreenModalViewModel
import com.alravik.android.news.features.e_edition.ActivityEEdition
import com.alravik.android.news.features.front.ActivityNavigation

/**
 * The launcher splash: hands on to the home screen (the e-edition once the reader set it so, else the main screen)
 * and finishes.
 */
open class ActivityLoading : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val eEditionHome = SetAsHomeScreenModalViewModel.isEEditionHomeScreen(this)
        startActivity(Intent(this, if (eEditionHome) ActivityEEdition::class.java else ActivityNavigation::class.java))
        finish()
    }
}
