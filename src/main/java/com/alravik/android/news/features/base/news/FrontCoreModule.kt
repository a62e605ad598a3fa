package com.alravik.android.news.features.base.news

import com.alravik.android.content.AnalyticsService
import com.alravik.android.content.IAnalyticsService
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

/** What the section front is injected with besides the modules' bindings. */
@Module
@InstallIn(SingletonComponent::class)
abstract class FrontCoreModule {
    @Binds
    abstract fun analytics(impl: AnalyticsService): IAnalyticsService

    companion object {
        /** Network and disk work of the front. */
        @Provides
        fun backgroundDispatcher(): CoroutineDispatcher = Dispatchers.IO

        @Provides
        fun mainDispatcher(): MainCoroutineDispatcher = Dispatchers.Main
    }
}
