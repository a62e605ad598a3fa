package com.alravik.android.weather.utils

import android.content.Context
import com.alravik.android.news.features.configuration.ApiEnvironmentManager
import java.net.URLEncoder
import javax.inject.Inject

/** Where the weather of a place is read from. */
interface IWeatherUrlProducer {
    /** A null [location] asks for the app's default place. */
    fun getWeatherUrl(context: Context, location: String?): String
}

/** The content API's weather endpoint. */
class WeatherUrlProducer @Inject constructor() : IWeatherUrlProducer {
    override fun getWeatherUrl(context: Context, location: String?): String =
        ApiEnvironmentManager.getBaseUrl(context).trimEnd('/') + "/weather" +
            (location?.let { "?location=" + URLEncoder.encode(it, "UTF-8") } ?: "")
}
