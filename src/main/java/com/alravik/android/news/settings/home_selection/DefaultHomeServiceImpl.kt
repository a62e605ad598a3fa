package com.alravik.android.news.settings.home_selection

/** Which front opens first, and how often the For You front suggests itself as home. */
object DefaultHomeServiceImpl {
    const val HOME = "home"
    const val FOR_YOU = "foryou"

    /** The For You front offers itself as home once it has been opened this many times. */
    @JvmStatic
    fun forYouPromptCadence(): Int = 3

    /** The reader's choice, or "home" when none was made. */
    @JvmStatic
    fun getCurrentDefaultHome(selection: String?): String = if (selection == FOR_YOU) FOR_YOU else HOME
}
