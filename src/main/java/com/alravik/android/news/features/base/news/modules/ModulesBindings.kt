/*
 * Tells Dagger, in the singleton component, which concrete class to supply wherever one of three
 * interfaces is injected: PreferencesRepository, WeatherUrlProducer and
 * SynchronizationProcessListener. Dagger must be able to construct each implementation itself.
 */
package com.alravik.android.news.features.base.news.modules

import com.alravik.android.euclid_repository.IPreferencesRepository
import com.alravik.android.euclid_repository.PreferencesRepository
import com.alravik.android.news.features.base.synchronization.ISynchronizationProcessListener
import com.alravik.android.news.features.base.synchronization.SynchronizationProcessListener
import com.alravik.android.weather.utils.IWeatherUrlProducer
import com.alravik.android.weather.utils.WeatherUrlProducer
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The implementations of the front modules' injected interfaces. */
@Module
@InstallIn(SingletonComponent::class)
abstract class ModulesBindings {
    @Binds
    abstract fun preferencesRepository(impl: PreferencesRepository): IPreferencesRepository

    @Binds
    abstract fun weatherUrlProducer(impl: WeatherUrlProducer): IWeatherUrlProducer

    @Binds
    abstract fun synchronizationProcessListener(impl: SynchronizationProcessListener): ISynchronizationProcessListener
}
