/*
 * Shows YourSectionsQaScreen as Compose content inside FeatureThemePreview; the activity keeps no
 * state of its own.
 */
package com.alravik.android.news.features.settings.test_options

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity

class YourSectionsQaActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            FeatureThemePreview {
                // A back click on the screen finishes this activity.
                YourSectionsQaScreen(onBackClick = { finish() })
            }
        }
    }
}
