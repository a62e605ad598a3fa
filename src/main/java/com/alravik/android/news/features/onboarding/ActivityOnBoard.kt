package com.alravik.android.news.features.onboarding

import androidx.appcompat.app.AppCompatActivity

/** The app tour's screen, which the e-edition's setup modal starts; its pages are not part of this build. */
class ActivityOnBoard : AppCompatActivity()
