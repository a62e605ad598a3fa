/*
 * Inflates the shared card layout and binds a FrontContentViewModel into it. Subclasses and
 * BigStoryCardView call bindCard, then adjust the exposed views, such as title size or visibility.
 * Each bind resets the texts, colours, sizes and visibilities, so a reused card keeps none of its
 * earlier story's look. The image's tag holds the requested url and decides whether a finished
 * load may still draw.
 */
package com.alravik.android.news.features.front.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.core_networking.ContentRetriever
import com.alravik.android.news.R
import com.alravik.android.news.features.base.front.FrontContentViewModel
import com.alravik.android.news.features.base.utils.IconStatusUpdateRegistrationListener
import com.alravik.android.news.features.base.view.SavedArticleIcon

/**
 * A story card: the promo image over its placeholder (when the story has an image), the top info
 * label, the title, the summary and the save toggle. A square crop puts the image beside the text,
 * any other crop above it.
 */
open class FrontCardView(context: Context) : LinearLayout(context) {
    val image: ImageView
    val topInfo: TextView
    val title: TextView
    val summary: TextView
    val saveIcon: SavedArticleIcon
    var viewModel: FrontContentViewModel? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.front_card, this, true)
        image = findViewById(R.id.card_image)
        topInfo = findViewById(R.id.top_info)
        title = findViewById(R.id.card_title)
        summary = findViewById(R.id.card_summary)
        saveIcon = findViewById(R.id.card_save)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    open fun bindCard(vm: FrontContentViewModel, cropRatio: String, iconListener: IconStatusUpdateRegistrationListener?) {
        viewModel = vm
        val dark = vm.theme == FrontContentViewModel.Theme.THEME_DARK
        setBackgroundColor(ContextCompat.getColor(context, if (dark) R.color.premium_module_content_background_nonsub else R.color.cards_card_bg))
        // "1_1" gives a horizontal card with a 96dp square image. "4_3" gives a full-width image
        // 240dp tall. Any other ratio, such as "16_9", gives 180dp.
        val square = cropRatio == "1_1"
        orientation = if (square) HORIZONTAL else VERTICAL
        // Sizes in dp are multiplied by density, so at density 2.0 the square image is 192 by 192
        // pixels.
        val density = resources.displayMetrics.density
        image.layoutParams = if (square) LayoutParams((96 * density).toInt(), (96 * density).toInt())
        else LayoutParams(LayoutParams.MATCH_PARENT, ((if (cropRatio == "4_3") 240 else 180) * density).toInt())
        image.visibility = if (vm.imageUrl != null) VISIBLE else GONE
        // The placeholder shows until the card's own picture arrives; a recycled card drops a late one.
        image.setImageDrawable(null)
        image.tag = vm.imageUrl
        // The callback compares the tag with its own url. After a rebind to another story, or to
        // one without an image (tag null), the bitmap is ignored.
        vm.imageUrl?.let { url -> ContentRetriever.loadImage(url) { if (image.tag == url) image.setImageBitmap(it) } }
        topInfo.text = vm.topInfo
        topInfo.visibility = if (vm.topInfo.isNullOrBlank()) GONE else VISIBLE
        title.text = vm.title
        // Dark theme wins over viewed state, so a viewed story on a dark card stays white.
        title.setTextColor(ContextCompat.getColor(context, when {
            dark -> R.color.white
            vm.isViewed -> R.color.viewed_content_grey
            else -> R.color.standard_prominent_text_color
        }))
        summary.text = vm.summary
        summary.visibility = if (vm.summary.isNullOrBlank()) GONE else VISIBLE
        // Sponsored recommendations cannot be saved.
        saveIcon.visibility = if (vm.isTaboola) GONE else VISIBLE
        saveIcon.contentId = vm.contentId
        // Registration runs on every bind and is skipped for a null listener.
        iconListener?.registerIcon(saveIcon)
    }

    fun setContentClickListener(listener: (View) -> Unit) = setOnClickListener { listener(it) }

    fun setSaveClickListener(listener: (View) -> Unit) = saveIcon.setOnClickListener { listener(it) }
}
