/*
 * Parses the bundled JSON config into typed settings. The constructor reads every field eagerly
 * from one JSONObject, and opt calls plus the obj, objects and strings helpers turn most missing
 * keys, objects and arrays into defaults or empties. The companion keeps one lazily read instance:
 * the first getAppConfig call given a Context builds it, and later calls return it. Front layouts
 * are looked up by name with a "default" fallback, and followable topics by id.
 */
package com.alravik.android.news.features.configuration

import android.content.Context
import com.alravik.android.configuration.entities.AdConfig
import com.alravik.android.configuration.entities.ContentApiFeatures
import com.alravik.android.configuration.entities.ContinuousLoadMoreConfig
import com.alravik.android.configuration.entities.EnhancedFeedbackConfig
import com.alravik.android.configuration.entities.FollowableTopicConfig
import com.alravik.android.configuration.entities.FrontAutoRefreshConfig
import com.alravik.android.configuration.entities.FrontConfig
import com.alravik.android.configuration.entities.FrontModuleConfig
import com.alravik.android.configuration.entities.FrontsAutoRefresh
import com.alravik.android.configuration.entities.SearchConfig
import com.alravik.android.configuration.impl.FollowableTopicConfigImpl
import com.alravik.android.configuration.impl.FrontElementType
import com.alravik.android.configuration.impl.LargerUiCard
import com.alravik.android.configuration.impl.LargerUiCardContent
import com.alravik.android.news.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's configuration, read once from the raw resource app_config.json that ships with the app.
 */
class ApplicationConfiguration(json: JSONObject) {
    /**
     * optBoolean gives false for a missing key, so each of these flags is off unless the file sets
     * it.
     */
    val isInlineGalleryEnabled = json.optBoolean("inlineGalleryEnabled")
    val isFollowTopicsEnabled = json.optBoolean("followTopicsEnabled")
    val isOpinionLabelingEnabled = json.optBoolean("opinionLabelingEnabled")
    /**
     * obj yields an empty object for a missing section, so a missing "search" reads as enabled =
     * false instead of failing.
     */
    val searchConfig = SearchConfig(json.obj("search").optBoolean("enabled"))
    val contentApiFeatures = ContentApiFeatures(json.obj("contentApiFeatures").optBoolean("excludeAssetIds"))
    /**
     * A missing searchCount reads as 0 through optInt.
     */
    val continuousLoadMoreConfig = ContinuousLoadMoreConfig(json.obj("continuousLoadMore").optInt("searchCount"))
    val enhancedFeedbackConfig = EnhancedFeedbackConfig(json.obj("enhancedFeedback").optBoolean("enabled"))
    /**
     * optString gives an empty string for a missing adUnitPath.
     */
    val adConfig = json.obj("ads").let { AdConfig(it.optString("adUnitPath"), it.optBoolean("brandedContentTileEnabled")) }
    val localPropertyAppIds: List<String> = json.optJSONArray("localProperties").strings()

    /** Null when the config has no auto refresh entry. */
    val frontAutoRefreshConfig: FrontAutoRefreshConfig? = json.optJSONObject("frontAutoRefresh")?.let {
        // Inside a present entry, each section needs both "section" and "refreshTime"; getString
        // and getInt throw if either is missing, failing the whole read.
        FrontAutoRefreshConfig(
            it.optBoolean("enabled"),
            it.optInt("defaultRefreshTime"),
            it.optJSONArray("sections").objects().map { s -> FrontsAutoRefresh(s.getString("section"), s.getInt("refreshTime")) }
        )
    }

    /** Null when the config has no larger card entry. */
    val largerUiCard: LargerUiCard? = json.optJSONObject("largerUiCard")?.let {
        // Either device entry may be absent, leaving that side null.
        LargerUiCard(it.optJSONObject("phone")?.toLargerUiCardContent(), it.optJSONObject("tablet")?.toLargerUiCardContent())
    }

    private val savedRegistrationTooltip = json.optBoolean("savedRegistrationTooltip")

    /**
     * Each topic needs an "id", or getString throws; name and front become empty strings when
     * missing.
     */
    private val followableTopics: List<FollowableTopicConfig> = json.optJSONArray("followableTopics").objects().map {
        FollowableTopicConfigImpl(it.getString("id"), it.optString("name"), it.optString("front"))
    }

    /**
     * One FrontConfig per key of "fronts", keyed by front name; a "default" key is what
     * getFrontConfig falls back to.
     */
    private val fronts: Map<String, FrontConfig> = json.obj("fronts").let { fronts ->
        fronts.keys().asSequence().associateWith { fronts.getJSONObject(it).toFrontConfig() }
    }

    /** The create-account text shown on a logged-out save, or "" when the config turns it off. */
    fun getSavedRegistrationTooltipText(context: Context): String =
        if (savedRegistrationTooltip) context.getString(R.string.saved_registration_tooltip) else ""

    /** The followable topic with [id]; an unknown id gives a topic without a front. */
    fun getFollowableTopicsConfigById(id: String?): FollowableTopicConfig =
        followableTopics.firstOrNull { it.id == id } ?: FollowableTopicConfigImpl(id)

    /** The layout of the front named [frontName], else the "default" one; null when neither is configured. */
    fun getFrontConfig(frontName: String): FrontConfig? = fronts[frontName] ?: fronts["default"]

    companion object {
        /**
         * Volatile lets the unlocked first check see an instance published by another thread.
         */
        @Volatile
        private var instance: ApplicationConfiguration? = null

        /**
         * The app's configuration, read on the first call; without a [context] it must have been
         * read already.
         */
        @JvmStatic
        @JvmOverloads
        fun getAppConfig(context: Context? = null): ApplicationConfiguration = instance ?: synchronized(this) {
            // The instance is checked again under the lock, so racing first calls parse the
            // resource once. A call without context before any read throws IllegalStateException.
            instance ?: read(checkNotNull(context) { "The app config has not been read yet" }).also { instance = it }
        }

        @JvmStatic
        fun getAdConfig(context: Context): AdConfig = getAppConfig(context).adConfig

        private fun read(context: Context): ApplicationConfiguration {
            // use closes the stream even if reading fails; malformed JSON makes the JSONObject
            // constructor throw.
            val text = context.resources.openRawResource(R.raw.app_config).bufferedReader().use { it.readText() }
            return ApplicationConfiguration(JSONObject(text))
        }

        /**
         * Missing or non-object values become an empty object, so chained opt calls return their
         * defaults.
         */
        private fun JSONObject.obj(name: String) = optJSONObject(name) ?: JSONObject()

        /**
         * A null array gives an empty list; any element that is not an object makes getJSONObject
         * throw.
         */
        private fun JSONArray?.objects(): List<JSONObject> =
            if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

        private fun JSONArray?.strings(): List<String> =
            if (this == null) emptyList() else (0 until length()).map { getString(it) }

        /**
         * positions stays null when its array is missing, unlike types and tagIds, which become
         * empty lists.
         */
        private fun JSONObject.toLargerUiCardContent() = LargerUiCardContent(
            optJSONArray("positions")?.let { a -> (0 until a.length()).map { a.getInt(it) } },
            optJSONArray("types").strings(),
            optJSONArray("tagIds").strings()
        )

        /**
         * packagedContentEnabled is null when the key is absent, so unset stays distinct from
         * false; dayGalleryTags is likewise null when missing.
         */
        private fun JSONObject.toFrontConfig() = FrontConfig(
            optJSONArray("modules").objects().mapTo(mutableListOf()) { it.toModuleConfig() },
            optInt("contentLength"),
            if (has("packagedContentEnabled")) getBoolean("packagedContentEnabled") else null,
            optBoolean("tallStackedHeroFirstElementEnabled"),
            optBoolean("tallStackedHeroHeroSpikesEnabled"),
            optInt("tallStackedHeroFirstElementCards"),
            optJSONArray("dayGalleryTags")?.strings()
        )

        /**
         * type and position are required and throw when absent. ifEmpty maps an empty or missing
         * optional string to null, while requirements keeps the empty string.
         */
        private fun JSONObject.toModuleConfig() = FrontModuleConfig(
            FrontElementType.fromString(getString("type")),
            getInt("position"),
            optInt("itemCount"),
            optInt("frozenMinutes"),
            optString("internalPositionName").ifEmpty { null },
            optString("requirements"),
            optString("contentId").ifEmpty { null },
            optString("deepLinkUrl").ifEmpty { null },
            optInt("height"),
            optString("htmlUrl").ifEmpty { null },
            optInt("padding"),
            optBoolean("elevatedBorder")
        )
    }
}
