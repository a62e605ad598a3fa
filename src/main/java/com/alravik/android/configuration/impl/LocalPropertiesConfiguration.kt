/*
 * Reads the local property app ids from the app config and has Hilt supply that reader wherever
 * ILocalPropertiesConfiguration is injected.
 */
package com.alravik.android.configuration.impl

import android.content.Context
import com.alravik.android.configuration.ILocalPropertiesConfiguration
import com.alravik.android.news.features.configuration.ApplicationConfiguration
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Inject

/** The local properties listed in the app config. */
class LocalPropertiesConfiguration @Inject constructor(
    @ApplicationContext context: Context
) : ILocalPropertiesConfiguration {
    /**
     * Fetched once when the instance is built; the property keeps that list.
     */
    override val localPropertyAppIds: List<String> = ApplicationConfiguration.getAppConfig(context).localPropertyAppIds
}

@Module
@InstallIn(SingletonComponent::class)
abstract class ConfigurationModule {
    @Binds
    abstract fun bindLocalPropertiesConfiguration(impl: LocalPropertiesConfiguration): ILocalPropertiesConfiguration
}
