package com.alravik.android.core_networking

/**
 * Hears the outcome of one content request, on the main thread.
 */
interface ContentRetrievalListener<T> {
    fun onResponse(data: T)

    fun onError(e: Exception)
}
