package com.alravik.android.news.features.base.synchronization

import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/** Told when followed topics start and finish syncing with the user profile. */
interface ISynchronizationProcessListener {
    fun onSynchronizationStarted()
    fun onSynchronizationFinished(success: Boolean)
}

/** Records the syncs through Timber. */
@Singleton
class SynchronizationProcessListener @Inject constructor() : ISynchronizationProcessListener {
    override fun onSynchronizationStarted() = Timber.i("topics sync started")

    override fun onSynchronizationFinished(success: Boolean) = Timber.i("topics sync finished, success=%b", success)
}
