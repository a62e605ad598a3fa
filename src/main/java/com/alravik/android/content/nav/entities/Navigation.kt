package com.alravik.android.content.nav.entities

/**
 * The app's navigation: its top-level [modules] in config order, each possibly with children.
 */
class Navigation(val modules: List<NavModule>) {

    /** Every module, parents before their children, in config order. */
    val allModules: List<NavModule> = modules.flatMap { listOf(it) + (it.children ?: emptyList()) }

    /** The front shown when no module is asked for: the first HEADLINES module. */
    val firstHeadlinesModule: NavModule
        get() = allModules.first { it.navigationType == NavModule.NavType.HEADLINES }

    /** The module (top-level or child) with this [name], or null when there is none or [name] is null. */
    fun getModuleByName(name: String?): NavModule? = name?.let { n -> allModules.firstOrNull { it.name == n } }
}
