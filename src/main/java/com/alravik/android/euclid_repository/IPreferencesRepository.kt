/*
 * Stores string settings in a private SharedPreferences file named euclid_repository;
 * PreferencesRepository is the Hilt singleton implementation.
 */
package com.alravik.android.euclid_repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Small key/value settings of the front modules, kept on the device. */
interface IPreferencesRepository {
    fun getString(key: String): String?
    fun putString(key: String, value: String?)
}

@Singleton
class PreferencesRepository @Inject constructor(@ApplicationContext context: Context) : IPreferencesRepository {
    private val prefs = context.getSharedPreferences("euclid_repository", Context.MODE_PRIVATE)

    /**
     * A key never written gives null.
     */
    override fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * apply writes to disk asynchronously, and a null value removes the key.
     */
    override fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
