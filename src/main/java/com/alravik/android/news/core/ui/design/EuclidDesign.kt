package com.alravik.android.news.core.ui.design

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.alravik.android.news.R

/** The app's design colours that Compose screens read through [localEuclidColors]. */
data class EuclidColors(val text: Color)

val localEuclidColors = staticCompositionLocalOf { EuclidColors(text = Color(0xFF1A1A1A)) }

/** The app's sans-serif family; a weight without its own file falls back to the closest of the three. */
val unifySans = FontFamily(
    Font(R.font.unify_sans, FontWeight.Normal),
    Font(R.font.unify_sans_bold, FontWeight.Bold),
    Font(R.font.unify_sans_semibold, FontWeight.SemiBold),
)

/** The app's serif family, for titles. */
val unifySerif = FontFamily(
    Font(R.font.unify_serif, FontWeight.Normal),
    Font(R.font.unify_serif_bold, FontWeight.Bold),
)
