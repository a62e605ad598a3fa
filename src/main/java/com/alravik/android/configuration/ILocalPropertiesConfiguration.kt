package com.alravik.android.configuration

/** The local publications (properties) this app build offers. */
interface ILocalPropertiesConfiguration {
    /** App ids of the local properties, as fronts and articles receive them. */
    val localPropertyAppIds: List<String>
}
