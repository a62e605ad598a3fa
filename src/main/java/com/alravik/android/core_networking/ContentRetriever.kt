package com.alravik.android.core_networking

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.alravik.android.news.R
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import org.json.JSONObject
import timber.log.Timber

/**
 * Talks to the content API at the app's API base URL (the API environment setting): GETs JSON
 * over HTTP, keeps each answer in a process-wide cache, and POSTs forms. The blocking calls suit
 * code already on a background thread; [retrieve], [runAsync] and [loadImage] (a card's picture)
 * work on a background thread and answer on the main thread.
 */
class ContentRetriever(context: Context) {

    /** How a GET weighs the cache against the network. */
    enum class CachePolicy {
        /** A cached answer if there is one, else the network. */
        PREFER_CACHE,

        /** The network; a cached answer only when the network fails. */
        PREFER_FRESH
    }

    private val appContext: Context = context.applicationContext

    init {
        lastContext = appContext
    }

    /** The configured base URL, or the production one when [production] is true. */
    fun baseUrl(production: Boolean = false): String =
        if (production) appContext.getString(R.string.api_production_url) else ApiEnvironmentManager.getBaseUrl(appContext)

    /**
     * GETs [path] (with [query] added; see [resolve]) and parses the JSON answer. Blocking. A failed attempt is
     * tried again up to [retries] times before the cache fallback of [CachePolicy.PREFER_FRESH].
     */
    @Throws(Exception::class)
    fun <T> fetch(
        path: String,
        cachePolicy: CachePolicy,
        parse: (JSONObject) -> T,
        query: Map<String, String> = emptyMap(),
        retries: Int = 0,
        timeoutMillis: Int? = null,
        production: Boolean = false
    ): T {
        val url = resolve(path, production) + encode(query).let { if (it.isEmpty()) "" else (if ('?' in path) "&" else "?") + it }
        val cached = cache[url]
        if (cachePolicy == CachePolicy.PREFER_CACHE && cached != null) return parse(JSONObject(cached))
        var attempt = 0
        while (true) {
            try {
                val body = request(url, null, timeoutMillis)
                val result = parse(JSONObject(body))
                cache[url] = body
                return result
            } catch (e: IOException) {
                if (attempt++ < retries) continue
                if (cached != null) return parse(JSONObject(cached))
                throw e
            }
        }
    }

    /** POSTs [form] to [path] and parses the JSON answer; never cached. Blocking. */
    @Throws(Exception::class)
    fun <T> post(path: String, form: Map<String, String>, parse: (JSONObject) -> T): T =
        parse(JSONObject(request(resolve(path, false), encode(form), null)))

    /** [fetch] on a background thread, answering [listener] on the main thread. */
    fun <T> retrieve(
        path: String,
        cachePolicy: CachePolicy,
        parse: (JSONObject) -> T,
        listener: ContentRetrievalListener<T>,
        query: Map<String, String> = emptyMap()
    ) = runAsync(listener) { fetch(path, cachePolicy, parse, query) }

    /** A path is taken relative to the base URL; a full address stays as it is. */
    private fun resolve(path: String, production: Boolean) =
        if (path.startsWith("http://") || path.startsWith("https://")) path else baseUrl(production).trimEnd('/') + path

    private fun request(url: String, form: String?, timeoutMillis: Int?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = timeoutMillis ?: DEFAULT_TIMEOUT_MILLIS
            connection.readTimeout = timeoutMillis ?: DEFAULT_TIMEOUT_MILLIS
            if (form != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(form.toByteArray()) }
            }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for $url")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    private fun encode(params: Map<String, String>): String =
        params.entries.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") }

    companion object {
        private const val DEFAULT_TIMEOUT_MILLIS = 15_000
        private val cache = ConcurrentHashMap<String, String>()
        private val executor = Executors.newFixedThreadPool(2) { r -> Thread(r, "content-retriever").apply { isDaemon = true } }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * The application context of the newest retriever; for callers that have none of their
         * own, such as populateContent.
         */
        @Volatile
        var lastContext: Context? = null
            private set

        /** GETs the picture at [url] in the background and hands it to [onLoaded] on the main thread; a failed load hands none. */
        fun loadImage(url: String, onLoaded: (Bitmap) -> Unit) = runAsync(object : ContentRetrievalListener<Bitmap?> {
            override fun onResponse(data: Bitmap?) { data?.let(onLoaded) }
            override fun onError(e: Exception) = Timber.w(e, "Image %s failed", url)
        }) { URL(url).openStream().use(BitmapFactory::decodeStream) }

        /** Runs [work] on a background thread and hands its result or failure to [listener] on the main thread. */
        fun <T> runAsync(listener: ContentRetrievalListener<T>, work: () -> T) {
            executor.execute {
                val outcome = runCatching(work)
                mainHandler.post {
                    outcome.fold({ listener.onResponse(it) }, { listener.onError(it as? Exception ?: RuntimeException(it)) })
                }
            }
        }
    }
}
