/*
 * A FollowableTopicConfig whose fields all start null and can be reassigned after construction.
 */
package com.alravik.android.configuration.impl

import com.alravik.android.configuration.entities.FollowableTopicConfig

class FollowableTopicConfigImpl(
    override var id: String? = null,
    override var name: String? = null,
    override var front: String? = null
) : FollowableTopicConfig
