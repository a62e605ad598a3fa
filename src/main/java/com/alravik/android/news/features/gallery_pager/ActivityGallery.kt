/*
 * Holds the extra keys and intent builders for the paged gallery. Each builder starts from
 * galleryIntent, which targets this activity and stores the gallery's id. It then adds the extras
 * of its case: the front position and origin for a front gallery, the day flag, or the starting
 * slide and section for an inline gallery.
 */
package com.alravik.android.news.features.gallery_pager

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.news.articles.entities.AssetGallery

/** The paged (swipe) photo gallery screen, used on tablets; the builders carry the gallery's id. */
class ActivityGallery : AppCompatActivity() {
    companion object {
        /**
         * ActivityVerticalGallery uses the same key string for its gallery id.
         */
        const val EXTRA_GALLERY_ID = "GALLERY_ID"
        /** The index of the front item the gallery was opened from. */
        const val EXTRA_POSITION = "POSITION"
        /** The slide to open at, for a gallery inside a story. */
        const val EXTRA_ASSET_ID = "ASSET_ID"
        const val EXTRA_SECTION_NAME = "SECTION_NAME"
        const val EXTRA_PUBLICATION_NAME = "PUBLICATION_NAME"
        const val EXTRA_CST_ORIGINATING_SECTION = "CST_ORIGINATING_SECTION"
        /**
         * Only the day-gallery builder sets this, and always to true.
         */
        const val EXTRA_DAY_GALLERY = "DAY_GALLERY"

        fun getLaunchIntentForFrontAssetGallery(
            context: Context?,
            gallery: AssetGallery,
            position: Int,
            publicationName: String?,
            cstOriginatingSection: String?
        ): Intent = galleryIntent(context, gallery)
            .putExtra(EXTRA_POSITION, position)
            .putExtra(EXTRA_PUBLICATION_NAME, publicationName)
            .putExtra(EXTRA_CST_ORIGINATING_SECTION, cstOriginatingSection)

        /**
         * Carries just the gallery id and the day flag, with no position or section.
         */
        fun getLaunchIntentForDayGallery(context: Context?, gallery: AssetGallery): Intent =
            galleryIntent(context, gallery).putExtra(EXTRA_DAY_GALLERY, true)

        fun getLaunchIntentForInlineGallery(
            context: Context?,
            gallery: AssetGallery,
            assetId: String,
            sectionName: String?,
            cstOriginatingSection: String?
        ): Intent = galleryIntent(context, gallery)
            .putExtra(EXTRA_ASSET_ID, assetId)
            .putExtra(EXTRA_SECTION_NAME, sectionName)
            .putExtra(EXTRA_CST_ORIGINATING_SECTION, cstOriginatingSection)

        private fun galleryIntent(context: Context?, gallery: AssetGallery) =
            Intent(context, ActivityGallery::class.java).putExtra(EXTRA_GALLERY_ID, gallery.id)
    }
}
