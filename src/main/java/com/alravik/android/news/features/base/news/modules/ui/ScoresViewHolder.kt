/*
 * The fixed parts are built once in init: a title, a row of league labels from the scores_leagues
 * array, and an empty games container. Each bind requests "/scores" from ContentRetriever,
 * preferring fresh data, and parses the JSON with parseGames. The resulting list then replaces the
 * rows in the games container. A failed request clears the games but leaves the league row. League
 * and game taps both go to the adapter's newsListClickListener.
 */
package com.alravik.android.news.features.base.news.modules.ui

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListAdapter
import org.json.JSONObject

/**
 * The leagues row and the latest games from the content API's scores; a league opens the scores
 * screen on it, a game its box score.
 */
class ScoresViewHolder(context: Context, private val adapter: SectionNewsListAdapter) :
    RecyclerView.ViewHolder(LinearLayout(context)) {

    /** A game: its league, one line of score and the event's box score link. */
    class Game(val league: String, val summary: String, val eventLink: String?)

    private val layout = (itemView as LinearLayout).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Left at LinearLayout's default horizontal orientation, so the league labels sit side by
     * side.
     */
    private val leagues = LinearLayout(context)
    private val games = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        val pad = context.resources.getDimensionPixelSize(R.dimen.module_padding)
        layout.setPadding(pad, pad, pad, pad)
        layout.addView(TextView(context).apply {
            setText(R.string.module_title_scores)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
        for (league in context.resources.getStringArray(R.array.scores_leagues)) {
            leagues.addView(TextView(context).apply {
                text = league
                setPadding(0, pad / 2, pad, pad / 2)
                // Each label captures its own league string, so a tap reports the name that label
                // shows.
                setOnClickListener { adapter.newsListClickListener.onScoresClicked(league) }
            })
        }
        layout.addView(leagues)
        layout.addView(games)
    }

    fun bind() {
        // Every bind starts a new request; the games rows change only when the listener is called.
        ContentRetriever(layout.context).retrieve("/scores", ContentRetriever.CachePolicy.PREFER_FRESH, ::parseGames,
            object : ContentRetrievalListener<List<Game>> {
                override fun onResponse(data: List<Game>) = showGames(data)

                // Showing an empty list on error removes games left from an earlier response.
                override fun onError(e: Exception) = showGames(emptyList())
            })
    }

    private fun showGames(list: List<Game>) {
        // Clearing first keeps repeated responses from piling up rows.
        games.removeAllViews()
        for (game in list) {
            games.addView(TextView(layout.context).apply {
                text = game.summary
                setOnClickListener { adapter.newsListClickListener.onBoxScoreClicked(game.eventLink, game.league) }
            })
        }
    }

    private companion object {
        /** {"games": [{"league", "summary", "eventLink"}]} */
        fun parseGames(json: JSONObject): List<Game> {
            // A response without a "games" array yields no games. getJSONObject and getString
            // throw JSONException when an entry is not an object, or when it lacks league or
            // summary.
            val array = json.optJSONArray("games") ?: return emptyList()
            // optString gives an empty string when eventLink is missing, and ifEmpty turns that
            // into null, so such a game passes a null link to onBoxScoreClicked.
            return (0 until array.length()).map { array.getJSONObject(it) }
                .map { Game(it.getString("league"), it.getString("summary"), it.optString("eventLink").ifEmpty { null }) }
        }
    }
}
