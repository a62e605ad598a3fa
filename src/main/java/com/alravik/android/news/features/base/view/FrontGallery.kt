/*
 * Inflates the front_gallery layout into a horizontal slide strip and binds an AssetGallery to it.
 * setData records the gallery, writes the photo count into the bottom_section text and gives the
 * images to a new SlidesAdapter. Every slide of that adapter forwards a tap to the click listener
 * with the gallery and its id. The horizontal layout manager is attached once in init, so later
 * bindings only swap the adapter.
 */
package com.alravik.android.news.features.base.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment.SectionNewsListClickListener

/**
 * An inline gallery on a front: its title over its slides, side by side; a slide's tap opens the
 * gallery. The slides are set once the gallery has been populated.
 */
class FrontGallery(context: Context) : LinearLayout(context) {
    val title: TextView
    private val slides: RecyclerView
    /**
     * Both data and adapter stay null until setData runs, and only setData changes them.
     */
    var data: AssetGallery? = null
        private set
    var adapter: SlidesAdapter? = null
        private set

    init {
        orientation = VERTICAL
        // Passing attachToRoot true adds the inflated children to this layout, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.front_gallery, this, true)
        title = findViewById(R.id.gallery_title)
        slides = findViewById(R.id.gallery_slides)
        slides.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val pad = resources.getDimensionPixelSize(R.dimen.card_padding)
        setPadding(pad, pad, pad, pad)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setData(gallery: AssetGallery, position: Int, context: Context, clickListener: SectionNewsListClickListener) {
        data = gallery
        // The image count both picks the plural form and fills the format argument, so 1 image and
        // 5 images get different wording.
        findViewById<TextView>(R.id.bottom_section).text =
            context.resources.getQuantityString(R.plurals.gallery_photo_count, gallery.images.size, gallery.images.size)
        // Each call builds a new adapter and replaces the old one. A rebind therefore never shows
        // slides from the previous gallery.
        adapter = SlidesAdapter(gallery.images) { clickListener.onInineGalleryClicked(gallery, gallery.id) }
        slides.adapter = adapter
    }

    class SlidesAdapter(private val images: List<Image>, private val onClick: () -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Slides are 180dp wide in pixels with a gap of one twentieth of that: at density 2
            // that is 360px wide with an 18px end margin.
            val size = (180 * parent.resources.displayMetrics.density).toInt()
            val slide = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT).apply { marginEnd = size / 20 }
                setBackgroundResource(R.drawable.image_placeholder)
                gravity = android.view.Gravity.BOTTOM
            }
            return object : RecyclerView.ViewHolder(slide) {}
        }

        /**
         * The click listener is set again on every bind, and every slide runs the same onClick
         * whatever its position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = images[position].caption
            holder.itemView.setOnClickListener { onClick() }
        }
    }
}
