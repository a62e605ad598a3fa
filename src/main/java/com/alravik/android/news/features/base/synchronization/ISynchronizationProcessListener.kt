package com.alravik.android.news.features.base.synchronization

import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/** Told when followed topics start and finish syncing with the user profile. */
interface ISynchronizationProcessListener {
    fun onSynchronizationStarted()
    fun onSynchronizationFinished(success: Boolean)
}

@Singleton
class SynchronizationProcessListener @Inject constructor() : ISynchronizationProcessListener {
    /** Whether a sync is running now. */
    var isSynchronizing = false
        private set

    override fun onSynchronizationStarted() {
        isSynchronizing = true
    }

    override fun onSynchronizationFinished(success: Boolean) {
        isSynchronizing = false
        Timber.i("topics sync finished, success=%b", success)
    }
}
