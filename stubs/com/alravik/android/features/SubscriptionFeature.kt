/*
 * Stand-in for the subscription library's feature list (the library cannot be had here): the features a
 * subscription can carry, each with the id SubscriptionManager checks.
 */
package com.alravik.android.features

enum class SubscriptionFeature(val id: String) {
    /** No ads on fronts and articles. */
    AdFree("ad_free"),

    /** Local fronts of the network's other papers. */
    NetworkAccess("network_access"),

    /** The e-edition, the printed paper's digital replica. */
    EEdition("e_edition"),
}
