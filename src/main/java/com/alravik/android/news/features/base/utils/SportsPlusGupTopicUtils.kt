package com.alravik.android.news.features.base.utils

import com.alravik.android.content.gup.entities.GupSportsPlusTopicPrefs

/** The signed-in reader's sports topic preferences from the user profile; none while signed out. */
object SportsPlusGupTopicUtils {
    private var prefs: List<GupSportsPlusTopicPrefs> = emptyList()

    @JvmStatic
    fun getCurrentUserGupTopicPrefs(): List<GupSportsPlusTopicPrefs> = prefs

    /** Set from the profile at sign-in, emptied at sign-out. */
    @JvmStatic
    fun updateCurrentUserGupTopicPrefs(prefs: List<GupSportsPlusTopicPrefs>) {
        this.prefs = prefs
    }
}
