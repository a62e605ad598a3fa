package com.alravik.android.configuration.impl

/** Larger story cards, set apart for phones and for wide screens. */
class LargerUiCard(val phone: LargerUiCardContent?, val tablet: LargerUiCardContent?)

/**
 * Which stories get a larger card: those at [positions] of the front's list, and those of a
 * content type in [types] or tagged with one of [tagIds].
 */
class LargerUiCardContent(
    val positions: List<Int>?,
    val types: List<String>,
    val tagIds: List<String>
)
