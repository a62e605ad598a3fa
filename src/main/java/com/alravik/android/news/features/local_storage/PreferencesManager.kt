/*
 * Reads and writes the app's settings in one private preferences file, one key per setting. Every
 * setter uses apply: the in-memory value changes at once, so a following read sees it, while the
 * disk write is queued. Lists are kept as one comma-joined string and split on read. Counters are
 * read, incremented and written back.
 */
package com.alravik.android.news.features.local_storage

import android.content.Context
import android.content.SharedPreferences

/** The app's own settings and counters, kept in shared preferences. */
object PreferencesManager {
    private const val CAUGHT_UP_FROZEN_TIME = "caught_up_frozen_time"
    private const val CAUGHT_UP_FROZEN_IDS = "caught_up_frozen_ids"
    private const val FOR_YOU_COUNTER = "for_you_counter_all_time"
    private const val DEFAULT_HOME = "default_home_selection"
    private const val NIGHT_MODE = "night_mode_enabled"
    private const val COACH_MARK_HOME_SEEN = "coach_mark_home_seen"
    private const val NEWSLETTER_CLOSED = "newsletter_module_closed_counter"
    private const val SELECTED_SECTIONS = "selected_sections"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("euclid_preferences", Context.MODE_PRIVATE)

    /**
     * Returns 0 when no time has been stored.
     */
    @JvmStatic
    fun getCaughtUpFrozenTime(context: Context): Long = prefs(context).getLong(CAUGHT_UP_FROZEN_TIME, 0L)

    @JvmStatic
    fun setCaughtUpFrozenTime(context: Context, time: Long) =
        prefs(context).edit().putLong(CAUGHT_UP_FROZEN_TIME, time).apply()

    /** The frozen ids in their order. */
    @JvmStatic
    fun getCaughtUpFrozenIds(context: Context): List<String> =
        prefs(context).getString(CAUGHT_UP_FROZEN_IDS, "")!!.split(',').filter { it.isNotEmpty() }

    /**
     * The round trip holds only for non-empty ids without commas: a comma splits an id in two on
     * read, and empty pieces are dropped.
     */
    @JvmStatic
    fun setCaughtUpFrozenIds(context: Context, ids: List<String>) =
        prefs(context).edit().putString(CAUGHT_UP_FROZEN_IDS, ids.joinToString(",")).apply()

    /**
     * Starts from 0 when never set, so the first call stores 1.
     */
    @JvmStatic
    fun incrementForYouCounterAllTime(context: Context) =
        prefs(context).edit().putInt(FOR_YOU_COUNTER, getForYouCounterAllTime(context) + 1).apply()

    /**
     * A null context reads as 0 instead of failing.
     */
    @JvmStatic
    fun getForYouCounterAllTime(context: Context?): Int = context?.let { prefs(it).getInt(FOR_YOU_COUNTER, 0) } ?: 0

    /** The front the reader chose as home, or null when never chosen. */
    @JvmStatic
    fun getDefaultHomeSelection(context: Context?): String? = context?.let { prefs(it).getString(DEFAULT_HOME, null) }

    @JvmStatic
    fun setDefaultHomeSelection(context: Context, name: String) = prefs(context).edit().putString(DEFAULT_HOME, name).apply()

    @JvmStatic
    fun getNightModeEnabled(context: Context): Boolean = prefs(context).getBoolean(NIGHT_MODE, false)

    @JvmStatic
    fun hasCoachMarkInHomeSeen(context: Context): Boolean = prefs(context).getBoolean(COACH_MARK_HOME_SEEN, false)

    /**
     * One-way flag: only true is ever written here.
     */
    @JvmStatic
    fun setCoachMarkInHomeSeen(context: Context) = prefs(context).edit().putBoolean(COACH_MARK_HOME_SEEN, true).apply()

    @JvmStatic
    fun incrementUserClosedNewsletterModuleCounter(context: Context) =
        prefs(context).edit().putInt(NEWSLETTER_CLOSED, getUserClosedNewsletterModuleCounter(context) + 1).apply()

    @JvmStatic
    fun getUserClosedNewsletterModuleCounter(context: Context): Int = prefs(context).getInt(NEWSLETTER_CLOSED, 0)

    /** The names of the sections the reader picked for Your Sections, in the order picked. */
    @JvmStatic
    fun getSelectedSections(context: Context): List<String> =
        prefs(context).getString(SELECTED_SECTIONS, "")!!.split(',').filter { it.isNotEmpty() }
}
