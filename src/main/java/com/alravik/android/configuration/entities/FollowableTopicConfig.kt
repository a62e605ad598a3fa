package com.alravik.android.configuration.entities

/** A topic a reader can follow; [front] names the headlines front that shows it. */
interface FollowableTopicConfig {
    val id: String?
    val name: String?
    val front: String?
}

/** A topic a headline module shows while the reader follows none. */
class FallbackTopic(val name: String?, val front: String?)
