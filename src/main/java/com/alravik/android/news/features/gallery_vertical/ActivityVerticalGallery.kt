package com.alravik.android.news.features.gallery_vertical

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.news.articles.entities.AssetGallery

/** The vertically scrolling photo gallery screen, used on phones; the builders carry the gallery's id. */
class ActivityVerticalGallery : AppCompatActivity() {
    companion object {
        const val EXTRA_GALLERY_ID = "GALLERY_ID"
        /** The slide to open at, for a gallery inside a story. */
        const val EXTRA_ASSET_ID = "ASSET_ID"
        const val EXTRA_CST_ORIGINATING_SECTION = "CST_ORIGINATING_SECTION"

        fun createIntent(context: Context?, gallery: AssetGallery): Intent =
            Intent(context, ActivityVerticalGallery::class.java).putExtra(EXTRA_GALLERY_ID, gallery.id)

        fun createInlineGalleryIntent(
            context: Context?,
            gallery: AssetGallery,
            cstOriginatingSection: String?,
            assetId: String
        ): Intent = createIntent(context, gallery)
            .putExtra(EXTRA_CST_ORIGINATING_SECTION, cstOriginatingSection)
            .putExtra(EXTRA_ASSET_ID, assetId)
    }
}
