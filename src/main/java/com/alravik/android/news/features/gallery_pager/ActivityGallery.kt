package com.alravik.android.news.features.gallery_pager

import androidx.appcompat.app.AppCompatActivity

/** The paged (swipe) photo gallery screen, used on tablets. */
class ActivityGallery : AppCompatActivity()
