package com.alravik.android.news.features.base.targeting

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.NewsListViewModel.NewsListItem
import com.alravik.android.news.features.base.news.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.features.base.news.SectionNewsListViewModel.ConfigurableViewItem
import com.alravik.android.news.features.base.news.add
import com.alravik.android.news.features.base.targeting.module_components.Analytics
import com.alravik.android.news.features.base.targeting.module_components.AnalyticsImpl
import org.json.JSONObject

/** Places targeted modules (slates) among a front's list items. */
abstract class TargetingConfiguration {

    class IncludeInlinesRequest {
        var listItems: List<NewsListItem> = emptyList()
        var module: NavModule? = null
    }

    /** [positions]: the list positions the targeted modules took. */
    class IncludeInlinesResponse(val positions: List<Int>)

    /** Inserts the modules targeting the request's front into its list (in place). */
    abstract fun mapInlineModules(context: Context, request: IncludeInlinesRequest): IncludeInlinesResponse

    companion object {
        /** The loaded configuration, null until [getTargetingConfig] read one. */
        @JvmStatic
        var targetingConfiguration: TargetingConfiguration? = null

        /** The app's targeting configuration, read once from res/raw/targeting_config. */
        @JvmStatic
        fun getTargetingConfig(context: Context?): TargetingConfiguration? {
            if (targetingConfiguration == null && context != null) {
                val text = context.resources.openRawResource(R.raw.targeting_config).bufferedReader().use { it.readText() }
                targetingConfiguration = TargetingConfigurationImpl.parse(JSONObject(text))
            }
            return targetingConfiguration
        }
    }
}

/**
 * A slate targeted at [fronts] (all fronts when empty) at list [position]; [frontPosition] is the
 * position it took on the front built last.
 */
class TargetingConfigModuleImpl(
    val fronts: List<String>,
    val position: Int,
    val title: String,
    val text: String,
    val analytics: List<Analytics>
) {
    var frontPosition = -1

    /** Fills the slate row with the module's title and text. */
    val template = ConfigurableViewItem.Template { view ->
        (view as ViewGroup).removeAllViews()
        view.addView(TextView(view.context).apply { text = title; textSize = 18f })
        view.addView(TextView(view.context).apply { text = this@TargetingConfigModuleImpl.text })
    }
}

class TargetingConfigurationImpl(val modules: List<TargetingConfigModuleImpl>) : TargetingConfiguration() {

    /** Modules whose position lies beyond the list are left out. */
    override fun mapInlineModules(context: Context, request: IncludeInlinesRequest): IncludeInlinesResponse {
        val items = request.listItems
        val positions = mutableListOf<Int>()
        for (module in modules.sortedBy { it.position }) {
            module.frontPosition = -1
            val name = request.module?.name
            if (module.fronts.isNotEmpty() && name !in module.fronts) continue
            if (module.position > items.size) continue
            items.add(module.position, ConfigurableViewItem(ViewTypes.VIEW_TYPE_CONFIGURABLE, module.template))
            module.frontPosition = module.position
            positions += module.position
        }
        return IncludeInlinesResponse(positions)
    }

    fun getModuleByFrontPosition(position: Int): TargetingConfigModuleImpl? = modules.firstOrNull { it.frontPosition == position }

    companion object {
        /** {"modules": [{"fronts": [name], "position", "title", "text", "analytics": [{"type", "value"}]}]} */
        fun parse(json: JSONObject): TargetingConfigurationImpl {
            val modules = json.optJSONArray("modules") ?: return TargetingConfigurationImpl(emptyList())
            return TargetingConfigurationImpl((0 until modules.length()).map { modules.getJSONObject(it) }.map { m ->
                val fronts = m.optJSONArray("fronts")
                val analytics = m.optJSONArray("analytics")
                TargetingConfigModuleImpl(
                    (0 until (fronts?.length() ?: 0)).map { fronts!!.getString(it) },
                    m.getInt("position"),
                    m.optString("title"),
                    m.optString("text"),
                    (0 until (analytics?.length() ?: 0)).map { analytics!!.getJSONObject(it) }
                        .map { AnalyticsImpl(it.optString("type"), it.optString("value")) }
                )
            })
        }
    }
}
