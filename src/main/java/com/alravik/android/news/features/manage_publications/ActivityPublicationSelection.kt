/*
 * Lists the local publications as buttons built in onCreate. A tap stores that publication's app
 * id through LocalPropertiesUtil and finishes without setting a result.
 */
package com.alravik.android.news.features.manage_publications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil

/** The screen for choosing the local publications shown in the local front: a tap selects one and closes it. */
class ActivityPublicationSelection : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Buttons follow the order of getLocalProperties, and an empty list leaves a blank screen.
        LocalPropertiesUtil.getLocalProperties(this).forEach { property ->
            list.addView(Button(this).apply {
                text = property.publicationName
                setOnClickListener {
                    // The activity is named explicitly because inside apply, this is the Button.
                    LocalPropertiesUtil.setSelectedAppId(this@ActivityPublicationSelection, property.appId)
                    finish()
                }
            })
        }
        setContentView(list)
    }

    companion object {
        fun getActivityPublicationSelectionIntent(context: Context?): Intent =
            Intent(context, ActivityPublicationSelection::class.java)
    }
}
