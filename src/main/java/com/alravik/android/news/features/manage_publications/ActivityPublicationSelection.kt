package com.alravik.android.news.features.manage_publications

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The screen for choosing the local publications shown in the local front. */
class ActivityPublicationSelection : AppCompatActivity() {
    companion object {
        fun getActivityPublicationSelectionIntent(context: Context?): Intent =
            Intent(context, ActivityPublicationSelection::class.java)
    }
}
