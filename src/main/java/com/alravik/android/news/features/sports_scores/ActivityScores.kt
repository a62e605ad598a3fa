package com.alravik.android.news.features.sports_scores

import androidx.appcompat.app.AppCompatActivity

/**
 * The scores screen. Callers name the league in the "CURRENT_LEAGUE_NAME" extra and, for one game's box
 * score, its event link in "BOX_SCORE".
 */
class ActivityScores : AppCompatActivity()
