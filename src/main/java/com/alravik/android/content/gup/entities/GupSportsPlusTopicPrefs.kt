package com.alravik.android.content.gup.entities

/** One followed sports topic of the user profile; [frontId] is the topic's front. */
data class GupSportsPlusTopicPrefs(val frontId: String?, val name: String? = null)
