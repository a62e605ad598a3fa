package com.alravik.android.news.features.caught_up.domain

import android.content.Context
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb
import com.alravik.android.news.features.local_storage.PreferencesManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Freezes a new caught-up list: the first [count] of the given story ids the reader has not read
 * yet, stored with the time of freezing.
 */
class FilterAndFreezeCatchUpIdsUseCase @Inject constructor(@ApplicationContext private val context: Context) {

    init {
        RealmDb.init(context)
    }

    suspend operator fun invoke(count: Int, contentIds: List<String>): List<String> {
        val ids = contentIds.distinct().filterNot { RealmDb.isConsumed(it) }.take(count)
        PreferencesManager.setCaughtUpFrozenIds(context, ids)
        PreferencesManager.setCaughtUpFrozenTime(context, System.currentTimeMillis())
        return ids
    }
}

/** The caught-up list frozen last, and when it was frozen. */
class FrozenCatchUpIds(val current: List<String>, val frozenTime: Long)

class GetFrozenCatchUpIdsUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    suspend operator fun invoke(): FrozenCatchUpIds = FrozenCatchUpIds(
        PreferencesManager.getCaughtUpFrozenIds(context),
        PreferencesManager.getCaughtUpFrozenTime(context)
    )
}
