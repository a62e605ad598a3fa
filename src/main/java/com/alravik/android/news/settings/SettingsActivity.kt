package com.alravik.android.news.settings

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.alravik.android.news.R

/**
 * Base of the settings screens: the layout's `toolbar` becomes the support action bar.
 */
open class SettingsActivity : AppCompatActivity() {

    /** The settings these screens change, kept with the app's preferences. */
    val preferences: SettingsPreferences by lazy { SettingsPreferences(applicationContext) }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    /** Shows the screen's own label (from the manifest) as the toolbar title. */
    fun setToolbarTitleDefault() {
        supportActionBar?.title = title
    }
}

/**
 * The settings flags in the app's default preferences file.
 */
class SettingsPreferences(context: Context) {
    private val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun setDebugSettingsEnabled() {
        prefs.edit().putBoolean(KEY_DEBUG_SETTINGS, true).apply()
    }

    fun isDebugSettingsEnabled(): Boolean = prefs.getBoolean(KEY_DEBUG_SETTINGS, false)

    private companion object {
        const val KEY_DEBUG_SETTINGS = "debug_settings_enabled"
    }
}
