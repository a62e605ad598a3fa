package com.alravik.android.news.features.base.utils

import com.alravik.android.content.gup.entities.GupSportsPlusTopicPrefs

/** The signed-in reader's sports topic preferences from the user profile. */
object SportsPlusGupTopicUtils {
    /** The profile service is not part of this app (sign-in is a stand-in), so there are none. */
    @JvmStatic
    fun getCurrentUserGupTopicPrefs(): List<GupSportsPlusTopicPrefs> = emptyList()
}
