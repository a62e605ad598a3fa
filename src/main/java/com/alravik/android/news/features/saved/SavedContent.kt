package com.alravik.android.news.features.saved

import com.alravik.android.content.news.articles.entities.Content

/** The stories the reader saved in this run of the app, newest first. */
object SavedContent {
    private val items = mutableListOf<Content>()

    @JvmStatic
    fun size(): Int = items.size

    @JvmStatic
    fun getAll(): List<Content> = items.toList()

    @JvmStatic
    fun isSaved(id: String): Boolean = items.any { it.id == id }

    /** Saves the story, or removes it when already saved; returns whether it is saved now. */
    @JvmStatic
    fun toggle(content: Content): Boolean {
        if (items.removeAll { it.id == content.id }) return false
        items.add(0, content)
        return true
    }
}
