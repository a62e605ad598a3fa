package com.alravik.android.news.features.gallery_vertical

import androidx.appcompat.app.AppCompatActivity

/** The vertically scrolling photo gallery screen, used on phones. */
class ActivityVerticalGallery : AppCompatActivity()
