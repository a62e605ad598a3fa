package com.alravik.android.news.features.base.front

import android.content.Context
import androidx.core.content.ContextCompat
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.euclid_repository.tracking.usertracking.RealmDb
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.PhoneSectionNewsListAdapter.TaboolaPromo

/**
 * What a story card shows, mapped from a story and the feed's overrides for it.
 */
class FrontContentViewModel {
    var contentId: String = ""
    var title: String = ""
    var summary: String? = null
    var topInfo: CharSequence? = null
    /** A colour for the top info label; null means the default label colour. */
    var accentColor: Int? = null
    var imageUrl: String? = null
    var cropRatio: String = "16_9"
    var isViewed: Boolean = false
    var isTaboola: Boolean = false
    var theme: Theme = Theme.THEME_LIGHT
    /** The rank on a popular front, from 0; -1 elsewhere. */
    var position: Int = -1

    enum class Theme { THEME_LIGHT, THEME_DARK }

    enum class FrontType { HOME }

    object Mapper {
        /**
         * A non-blank feed headline wins over the story's short headline, which falls back to its
         * headline. The feed's promo image wins over the story's own.
         */
        @JvmStatic
        @JvmOverloads
        fun map(
            content: Content,
            frontHeadline: String?,
            promoImage: Image?,
            context: Context,
            theme: Theme,
            frontType: FrontType = FrontType.HOME,
            cropRatio: String = "16_9",
            isTaboola: Boolean = false
        ): FrontContentViewModel {
            val vm = FrontContentViewModel()
            vm.contentId = content.id
            vm.title = frontHeadline?.takeIf { it.isNotBlank() }
                ?: (content as? TaboolaPromo)?.frontHeadline?.takeIf { it.isNotBlank() }
                ?: content.shortHeadline.ifEmpty { content.headline }
            vm.summary = content.description
            vm.imageUrl = (promoImage ?: content.promoImage)?.url
                ?: (content as? TaboolaPromo)?.thumbnailUrl?.takeIf { it.isNotEmpty() }
            vm.cropRatio = cropRatio
            vm.theme = theme
            vm.isTaboola = isTaboola
            vm.isViewed = RealmDb.isViewed(content.id)
            getTopInfo(context, content, vm)
            return vm
        }

        /** A ranked card of a popular front. */
        @JvmStatic
        fun map(content: Content, frontHeadline: String?, promoImage: Image?, context: Context, theme: Theme, position: Int) =
            map(content, frontHeadline, promoImage, context, theme).also { it.position = position }

        /** A big story card: its big headline, when given, replaces the title. */
        @JvmStatic
        fun map(
            content: Content,
            bigHeadline: String?,
            frontHeadline: String?,
            promoImage: Image?,
            context: Context,
            theme: Theme,
            frontType: FrontType,
            cropRatio: String
        ) = map(content, bigHeadline ?: frontHeadline, promoImage, context, theme, frontType, cropRatio)

        /**
         * The label above a card's title: the story's primary tag, or else its kind for media
         * stories. Stored in [viewModel] and returned; null when there is none.
         */
        @JvmStatic
        fun getTopInfo(context: Context, content: Content, viewModel: FrontContentViewModel): CharSequence? {
            val label = content.primaryTag?.name?.takeIf { it.isNotBlank() } ?: when (content.contentType) {
                Content.ContentType.VIDEO, Content.ContentType.VIDEO_PLAYLIST, Content.ContentType.VRVIDEO ->
                    context.getString(R.string.label_video)
                Content.ContentType.PHOTOS -> context.getString(R.string.label_photos)
                else -> null
            }
            viewModel.topInfo = label
            return label
        }

        @JvmStatic
        fun getAccentColor(accentColor: Int?, topInfo: CharSequence?, context: Context): Int =
            accentColor ?: ContextCompat.getColor(context, R.color.top_info_color)
    }
}
