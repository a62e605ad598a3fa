package com.alravik.android.news.features.my_topics

import androidx.appcompat.app.AppCompatActivity

/** The screen for managing the topics the reader follows. */
class ManageFollowTopicsActivity : AppCompatActivity() {

    /**
     * Implemented by the activity hosting a front with a personalized (followed topics) module; the front
     * hands it to the module's follow controls.
     */
    interface OnTopicFollowListener
}
