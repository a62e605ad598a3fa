package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.entities.Tag
import com.alravik.android.content.news.articles.impl.AbstractArticle
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.content.news.articles.impl.AssetGalleryImpl
import com.alravik.android.content.news.articles.impl.BodyElementImpl
import com.alravik.android.core_networking.ContentRetrievalListener
import com.alravik.android.core_networking.ContentRetriever
import org.json.JSONArray
import org.json.JSONObject

/*
 * The content API's JSON, read into the content model.
 *
 * Asset: {"id", "type" (a ContentType canonical name), "headline", "shortHeadline", "bigHeadline",
 * "description", "url", "authoringTypeCode", "promoImage": image, "primaryTag": tag, "tags": [tag],
 * "heroSpikes": [asset], "images": [image] (galleries), "body": [{"type", "value"}]}, where
 * image is {"url", "width", "height", "caption"} and tag is {"id", "name"}.
 *
 * Feed: {"layout", "cst", "cstOriginatingSection", "ssts", "contents": [item], "bigStory": [item]},
 * where item is {"asset": asset, "frontHeadline", "promoImage": image}.
 */

/** Reads one asset; a gallery's slides and an article's body are read when present. */
fun parseContent(json: JSONObject): Content {
    val type = Content.ContentType.fromCanonicalName(json.optString("type"))
    val article: AbstractArticle = if (type == Content.ContentType.PHOTOS) AssetGalleryImpl() else ArticleImpl(type)
    article.id = json.getString("id")
    article.headline = json.optString("headline")
    article.shortHeadline = json.optString("shortHeadline")
    article.bigHeadline = text(json, "bigHeadline")
    article.description = json.optString("description")
    article.url = json.optString("url")
    article.authoringTypeCode = json.optString("authoringTypeCode", "story")
    article.promoImage = json.optJSONObject("promoImage")?.let(::parseImage)
    article.primaryTag = json.optJSONObject("primaryTag")?.let(::parseTag)
    article.relatedTopics = objects(json.optJSONArray("tags")).map(::parseTag)
    article.heroSpikes = json.optJSONArray("heroSpikes")?.let { spikes -> objects(spikes).map(::parseContent) }
    fillDetails(article, json, true)
    return article
}

/** Reads a feed; items keep the API's order. */
fun parseContentFeed(json: JSONObject): ContentFeed {
    val feed = ContentFeed()
    feed.layout = text(json, "layout")
    feed.sectionCst = text(json, "cst")
    feed.cstOriginatingSection = text(json, "cstOriginatingSection") ?: feed.sectionCst
    feed.ssts = text(json, "ssts")
    for (item in objects(json.optJSONArray("contents"))) {
        readItem(item, feed.contents, feed.contentsFrontHeadlines, feed.contentsPromoImages)
    }
    for (item in objects(json.optJSONArray("bigStory"))) {
        readItem(item, feed.bigStoryCollection, feed.bigStoryFrontHeadlines, feed.bigStoryPromoImages)
    }
    return feed
}

fun parseNewsletterResponse(json: JSONObject) =
    NewsletterPublicationResponse(json.optString("email"), json.optString("newsletter"), json.optString("status"))

/**
 * Fetches the full asset of [content] and fills in what a feed leaves out (a gallery's slides
 * and, with [withBody], an article's body), then hands [content] itself to [listener] on the main
 * thread. [timeoutMillis] null keeps the default timeout; a failed request is tried [retries] more
 * times. Uses the application context of the app's retrievers (see ContentRetriever.lastContext).
 */
fun populateContent(
    isProduction: Boolean,
    content: Content,
    timeoutMillis: Int?,
    cachePolicy: ContentRetriever.CachePolicy,
    retries: Int,
    withBody: Boolean,
    listener: ContentRetrievalListener<Content>
) {
    ContentRetriever.runAsync(listener) {
        val context = checkNotNull(ContentRetriever.lastContext) { "No content retriever has been made yet" }
        val asset = ContentRetriever(context).fetch(
            "/assets/" + content.id, cachePolicy, { it }, retries = retries, timeoutMillis = timeoutMillis, production = isProduction
        )
        if (content is AbstractArticle) fillDetails(content, asset, withBody)
        content
    }
}

private fun fillDetails(article: AbstractArticle, json: JSONObject, withBody: Boolean) {
    if (article is AssetGalleryImpl && json.has("images")) {
        article.setImages(objects(json.optJSONArray("images")).map(::parseImage))
    }
    if (withBody && json.has("body")) {
        article.setBodyElements(objects(json.optJSONArray("body")).map { BodyElementImpl(it.optString("type"), it.optString("value")) })
    }
}

private fun readItem(item: JSONObject, contents: MutableList<Content>, headlines: MutableMap<String, String>, images: MutableMap<String, Image>) {
    val content = parseContent(item.getJSONObject("asset"))
    contents.add(content)
    text(item, "frontHeadline")?.let { headlines[content.id] = it }
    item.optJSONObject("promoImage")?.let { images[content.id] = parseImage(it) }
}

private fun parseImage(json: JSONObject) =
    Image(json.getString("url"), json.optInt("width"), json.optInt("height"), text(json, "caption"))

private fun parseTag(json: JSONObject) = Tag(json.getString("id"), json.optString("name"))

/** The string at [key], or null when it is missing or JSON null. */
private fun text(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.getString(key)

private fun objects(array: JSONArray?): List<JSONObject> =
    if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }
