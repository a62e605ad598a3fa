package com.alravik.stubs.contentapi

// Stand-in for the newsroom's content API (section feeds, secondary module feeds, search for load
// more, popular, assets, newsletters and their sign-up, weather, scores, the e-edition web page), which this machine cannot
// reach. A small HTTP server on 127.0.0.1 serving the articles stored in content_api_data.json
// beside this file; every answer is computed from the request. The app reaches it through its API
// base URL setting (ApiEnvironmentManager.setBaseUrl(context, server.baseUrl)).

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class ContentApiServer private constructor(data: JSONObject) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val sections: Map<String, JSONObject> =
        objects(data.getJSONArray("sections")).associateBy { it.getString("name") }

    /** Stored articles, newest first. */
    private val articles: List<JSONObject> =
        objects(data.getJSONArray("articles")).sortedByDescending { it.getString("published") }

    private val newsletters: List<JSONObject> = objects(data.optJSONArray("newsletters"))
    private val weather: List<JSONObject> = objects(data.optJSONArray("weather"))
    private val games: List<JSONObject> = objects(data.optJSONArray("games"))

    /** Newsletter sign-ups received, as "email|newsletter". */
    val signUps: MutableList<String> = Collections.synchronizedList(ArrayList())

    val baseUrl: String get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", e.toString())
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "content-api").apply { isDaemon = true } }
        server.start()
    }

    /** Stops answering; requests then fail to connect, as when the API is down. */
    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/').split('/').drop(1)
        val query = params(exchange.requestURI.rawQuery)
        when {
            exchange.requestMethod == "POST" && path == listOf("newsletters", "signup") ->
                signUp(exchange, params(exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
            path.size == 2 && path[0] == "sections" -> sectionFeed(path[1], query["property"])?.let { json(exchange, it) } ?: notFound(exchange)
            path.size == 2 && path[0] == "feeds" -> secondaryFeed(path[1], query["section"].orEmpty(), query["property"])
                ?.let { json(exchange, it) } ?: notFound(exchange)
            path == listOf("search") -> json(exchange, search(query))
            path == listOf("popular") -> json(exchange, feed(popular().take(query["limit"]?.toIntOrNull() ?: 10)))
            path.size == 2 && path[0] == "assets" ->
                articles.firstOrNull { it.getString("id") == path[1] }?.let { json(exchange, asset(it, true)) } ?: notFound(exchange)
            path.size == 2 && path[0] == "images" -> image(exchange, path[1], query)
            path == listOf("newsletters") -> json(exchange, JSONObject().put("newsletters", JSONArray(newsletters)))
            path == listOf("weather") -> (weather.firstOrNull { it.getString("location") == query["location"] } ?: weather.firstOrNull())
                ?.let { json(exchange, it) } ?: notFound(exchange)
            path == listOf("scores") -> json(exchange, JSONObject().put("games",
                JSONArray(games.filter { query["league"] == null || it.getString("league") == query["league"] })))
            path == listOf("e-edition") -> page(exchange, "e-Edition", "Today's e-Edition", free())
            path.size == 2 && path[0] == "promo" -> path[1].replaceFirstChar { it.uppercase() }.let { page(exchange, it, it, emptyList()) }
            path == listOf("discover") && sections.containsKey(query["cst"]) ->
                page(exchange, "Discover", "Discover " + query["cst"], sectionArticles(query.getValue("cst")))
            else -> notFound(exchange)
        }
    }

    /** A section front (local stories of the publication [property] when given): its stories, Big Story items apart; null for an unknown section. */
    private fun sectionFeed(name: String, property: String? = null): JSONObject? {
        val section = sections[name] ?: return null
        val stories = sectionArticles(name, property)
        val (big, rest) = if (name == "home") stories.partition { it.optBoolean("bigStory") } else Pair(emptyList(), stories)
        return feed(rest, name, big).put("layout", section.opt("layout") ?: JSONObject.NULL)
    }

    private fun sectionArticles(name: String, property: String? = null): List<JSONObject> = when (name) {
        "home" -> free()
        "foryou" -> free().sortedByDescending { it.optInt("views") }
        "popular" -> popular()
        "news_photos" -> articles.filter { it.getString("type") == "gallery" }
        "news_videos" -> articles.filter { it.getString("type").startsWith("video") || it.getString("type") == "vrvideo" }
        "subscriber_exclusives" -> articles.filter { it.optBoolean("premium") }
        "local" -> articles.filter { inSection(it, name) && property in listOf(null, it.optString("publication")) }
        else -> articles.filter { inSection(it, name) }
    }

    /** The feed a front module shows, by SectionType name; null for an unknown type. */
    private fun secondaryFeed(type: String, section: String, property: String?): JSONObject? = when (type) {
        "front" -> sectionFeed(section)
        "local" -> feed(sectionArticles("local", property))
        "popular" -> feed(popular().take(10))
        "editors_picks" -> feed(articles.filter { it.optBoolean("editorsPick") })
        "premium_content" -> feed(articles.filter { it.optBoolean("premium") })
        "your_sections" -> feed(free().filter { !inSection(it, section) })
        else -> null
    }

    /**
     * Load more: a page of a section's stories (all stories without one). With excluded ids (the stories the
     * reader has) the page is the first of those left, so each load brings the next unseen stories.
     */
    private fun search(query: Map<String, String>): JSONObject {
        val excluded = query["exclude"].orEmpty().split(',').filter { it.isNotEmpty() }.toSet()
        val size = query["size"]?.toIntOrNull() ?: 10
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pool = query["section"]?.let { sectionArticles(it, query["property"]) } ?: articles
        val matches = pool.filter { it.getString("id") !in excluded && (query["premium"] != "true" || it.optBoolean("premium")) }
        return feed(matches.drop(if (excluded.isEmpty()) (page - 1) * size else 0).take(size))
    }

    /** Signs up for the newsletter with the form's list code; an unknown code is refused. */
    private fun signUp(exchange: HttpExchange, form: Map<String, String>) {
        val email = form["email"].orEmpty().trim()
        val newsletter = newsletters.firstOrNull { it.optString("newsletterListCode") == form["newsletterListCode"] }?.getString("newsletter")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) || newsletter == null) {
            send(exchange, 400, "application/json", JSONObject().put("error", "invalid sign-up").toString())
            return
        }
        val key = "$email|$newsletter"
        val status = synchronized(signUps) { if (key in signUps) "already_subscribed" else "subscribed".also { signUps.add(key) } }
        json(exchange, JSONObject().put("email", email).put("newsletter", newsletter).put("status", status))
    }

    /** A web page (the e-edition, a promo, Discover): [heading] over [stories], newest first. */
    private fun page(exchange: HttpExchange, title: String, heading: String, stories: List<JSONObject>) =
        send(exchange, 200, "text/html; charset=utf-8", buildString {
            append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title)).append("</title></head><body>")
            append("<h1>").append(escape(heading)).append("</h1><ol>")
            stories.forEach { append("<li><h2>").append(escape(it.getString("headline"))).append("</h2><p>")
                .append(escape(it.optString("description"))).append("</p></li>") }
            append("</ol></body></html>")
        })

    /** A solid PNG (colour from the name) for image URLs the stand-in hands out. */
    private fun image(exchange: HttpExchange, name: String, query: Map<String, String>) {
        val w = query["w"]?.toIntOrNull() ?: 16
        val h = query["h"]?.toIntOrNull() ?: 9
        val picture = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val rgb = name.hashCode() and 0x7F7F7F
        for (x in 0 until w) for (y in 0 until h) picture.setRGB(x, y, rgb)
        val out = ByteArrayOutputStream()
        ImageIO.write(picture, "png", out)
        send(exchange, 200, "image/png", out.toByteArray())
    }

    private fun feed(items: List<JSONObject>, section: String? = null, big: List<JSONObject> = emptyList()): JSONObject {
        val feed = JSONObject().put("contents", JSONArray(items.map(::item))).put("bigStory", JSONArray(big.map(::item)))
        section?.let { feed.put("cst", it).put("cstOriginatingSection", it).put("ssts", it) }
        return feed
    }

    private fun item(article: JSONObject) = JSONObject().put("asset", asset(article, false))
        .put("frontHeadline", article.opt("frontHeadline") ?: JSONObject.NULL)
        .put("promoImage", imageJson(article.getString("image"), null))

    /** An article in the API's asset form; the full form carries the body and a gallery's slides. */
    private fun asset(article: JSONObject, full: Boolean): JSONObject {
        val id = article.getString("id")
        val asset = JSONObject().put("id", id).put("type", article.getString("type"))
            .put("headline", article.getString("headline")).put("shortHeadline", article.optString("shortHeadline"))
            .put("bigHeadline", article.opt("bigHeadline") ?: JSONObject.NULL).put("description", article.optString("description"))
            .put("url", "$baseUrl/story/$id").put("authoringTypeCode", "story")
            .put("promoImage", imageJson(article.getString("image"), null))
            .put("primaryTag", article.opt("primaryTag") ?: JSONObject.NULL).put("tags", article.optJSONArray("tags") ?: JSONArray())
        article.optJSONArray("spikes")?.let { spikes ->
            val spikeArticles = strings(spikes).mapNotNull { spike -> articles.firstOrNull { it.getString("id") == spike } }
            asset.put("heroSpikes", JSONArray(spikeArticles.map { asset(it, false) }))
        }
        if (full) {
            asset.put("body", JSONArray(strings(article.optJSONArray("body")).map { JSONObject().put("type", "text").put("value", it) }))
            asset.put("images", JSONArray(objects(article.optJSONArray("images")).map { imageJson(it.getString("name"), it.optString("caption")) }))
        }
        return asset
    }

    private fun imageJson(name: String, caption: String?) = JSONObject().put("url", "$baseUrl/images/$name.png?w=16&h=9")
        .put("width", 16).put("height", 9).put("caption", caption ?: JSONObject.NULL)

    private fun free() = articles.filter { !it.optBoolean("premium") }

    private fun popular() = free().sortedByDescending { it.optInt("views") }

    private fun inSection(article: JSONObject, name: String) = name in strings(article.optJSONArray("sections"))

    private fun json(exchange: HttpExchange, body: JSONObject) = send(exchange, 200, "application/json", body.toString())

    private fun notFound(exchange: HttpExchange) = send(exchange, 404, "text/plain", "not found")

    private fun send(exchange: HttpExchange, code: Int, type: String, body: String) = send(exchange, code, type, body.toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    companion object {
        /** The stored articles, relative to the project directory (where Maven runs the tests). */
        const val DATA_FILE = "stubs/com/alravik/stubs/contentapi/content_api_data.json"

        /** Starts a server on 127.0.0.1 on a free port, serving the articles in [dataFile]. */
        @JvmStatic
        @JvmOverloads
        fun start(dataFile: File = File(DATA_FILE)): ContentApiServer = ContentApiServer(JSONObject(dataFile.readText()))

        private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

        private fun objects(array: JSONArray?) = if (array == null) emptyList() else (0 until array.length()).map { array.getJSONObject(it) }

        private fun strings(array: JSONArray?) = if (array == null) emptyList() else (0 until array.length()).map { array.getString(it) }

        private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
}
