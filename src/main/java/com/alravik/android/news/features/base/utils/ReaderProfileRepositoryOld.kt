package com.alravik.android.news.features.base.utils

import android.content.Context

/**
 * The reader's profile kept on the device: the section the Your Sections call to action recommends.
 */
object ReaderProfileRepositoryOld {
    private const val PREFS = "reader_profile"
    private const val KEY_YOUR_SECTIONS_MODULE_SECTION = "recommended_your_sections_module_section"

    /** Name of the navigation module recommended by the Your Sections module, or null when none was chosen. */
    fun getRecommendedYourSectionsModuleSection(context: Context): String? =
        prefs(context).getString(KEY_YOUR_SECTIONS_MODULE_SECTION, null)

    fun setRecommendedYourSectionsModuleSection(context: Context, moduleName: String) {
        prefs(context).edit().putString(KEY_YOUR_SECTIONS_MODULE_SECTION, moduleName).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
