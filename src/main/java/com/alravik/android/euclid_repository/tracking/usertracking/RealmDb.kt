package com.alravik.android.euclid_repository.tracking.usertracking

import android.content.Context
import android.content.SharedPreferences

/**
 * The story ids the reader has viewed (seen on a card opened) and consumed (read), kept on the
 * device once [init] has run; before that they are kept in memory only.
 */
object RealmDb {
    private const val VIEWED = "viewed"
    private const val CONSUMED = "consumed"
    private var prefs: SharedPreferences? = null
    private val viewed = mutableSetOf<String>()
    private val consumed = mutableSetOf<String>()

    /** Whether viewed stories are shown greyed on the fronts. */
    @JvmStatic
    var identifyViewedContentEnabled = true

    @JvmStatic
    fun init(context: Context) {
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences("user_tracking", Context.MODE_PRIVATE)
        viewed += p.getStringSet(VIEWED, emptySet())!!
        consumed += p.getStringSet(CONSUMED, emptySet())!!
        prefs = p
    }

    @JvmStatic
    fun isViewed(id: String): Boolean = id in viewed

    @JvmStatic
    fun isConsumed(id: String): Boolean = id in consumed

    @JvmStatic
    fun markViewed(id: String) {
        if (viewed.add(id)) prefs?.edit()?.putStringSet(VIEWED, viewed.toSet())?.apply()
    }

    /** A consumed story counts as viewed too. */
    @JvmStatic
    fun markConsumed(id: String) {
        markViewed(id)
        if (consumed.add(id)) prefs?.edit()?.putStringSet(CONSUMED, consumed.toSet())?.apply()
    }
}
