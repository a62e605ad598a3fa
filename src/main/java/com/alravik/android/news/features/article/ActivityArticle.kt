/*
 * Builds the intents that open the story screen, and on creation marks the story from the
 * ARTICLE_ID extra as consumed, which also marks it viewed. The full builder puts section,
 * navigation, originating-section, exclusion and publication details; the shorter overload
 * delegates to it with null originating section and excluded ids. The asset-list builder carries
 * only the starting id, the ids to page through and the originating section.
 */
package com.alravik.android.news.features.article

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb

/**
 * The story screen. Only its launch contract is here: the builders put what they are given into extras.
 * Opening a story records it as read.
 */
class ActivityArticle : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra nothing is recorded; before RealmDb.init runs the mark lives only in
        // memory.
        intent.getStringExtra(EXTRA_ARTICLE_ID)?.let(RealmDb::markConsumed)
    }

    companion object {
        const val EXTRA_ARTICLE_ID = "ARTICLE_ID"
        const val EXTRA_SECTION_NAME = "SECTION_NAME"
        const val EXTRA_NAV_MODULE_NAME = "NAV_MODULE_NAME"
        const val EXTRA_SECTION_TYPE = "SECTION_TYPE"
        const val EXTRA_CST_ORIGINATING_SECTION = "CST_ORIGINATING_SECTION"
        const val EXTRA_EXCLUDE_IDS = "EXCLUDE_IDS"
        const val EXTRA_PROPERTY_ID = "PROPERTY_ID"
        /** The ids of the stories to page through, starting at [EXTRA_ARTICLE_ID]. */
        const val EXTRA_ASSET_IDS = "ASSET_IDS"

        /**
         * Null arguments are still put, as null extras; the section type is stored as its enum
         * name and the excluded ids as an ArrayList copy, sent as a Serializable extra.
         */
        fun getLaunchIntent(
            context: Context?,
            articleId: String,
            sectionName: String?,
            navModuleName: String?,
            sectionType: SectionType?,
            cstOriginatingSection: String?,
            excludeIds: Set<String>?,
            propertyId: String?
        ): Intent = Intent(context, ActivityArticle::class.java)
            .putExtra(EXTRA_ARTICLE_ID, articleId)
            .putExtra(EXTRA_SECTION_NAME, sectionName)
            .putExtra(EXTRA_NAV_MODULE_NAME, navModuleName)
            .putExtra(EXTRA_SECTION_TYPE, sectionType?.name)
            .putExtra(EXTRA_CST_ORIGINATING_SECTION, cstOriginatingSection)
            .putExtra(EXTRA_EXCLUDE_IDS, excludeIds?.let { ArrayList(it) })
            .putExtra(EXTRA_PROPERTY_ID, propertyId)

        fun getLaunchIntent(
            context: Context?,
            articleId: String,
            sectionName: String?,
            navModuleName: String?,
            sectionType: SectionType?,
            propertyId: String?
        ): Intent = getLaunchIntent(context, articleId, sectionName, navModuleName, sectionType, null, null, propertyId)

        /**
         * No section, navigation or publication extras are set here, so the screen reads them as
         * absent.
         */
        fun getAssetListLaunchIntent(
            context: Context?,
            articleId: String,
            assetIds: List<String>,
            cstOriginatingSection: String?
        ): Intent = Intent(context, ActivityArticle::class.java)
            .putExtra(EXTRA_ARTICLE_ID, articleId)
            .putStringArrayListExtra(EXTRA_ASSET_IDS, ArrayList(assetIds))
            .putExtra(EXTRA_CST_ORIGINATING_SECTION, cstOriginatingSection)
    }
}
