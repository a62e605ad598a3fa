/*
 * Hosts front pages in a ViewPager: FrontPagerFragment builds the pager and its adapter, asking a
 * subclass for the page count and for each page. SectionPagerFragment supplies one page for each
 * child of the navigation module named under ARG_KEY, which newInstance puts into the arguments.
 */
package com.alravik.android.news.features.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.features.base.news.SectionNewsListFragment

/** A pager of fronts: [pageCount] pages, each made by [createPage]. */
abstract class FrontPagerFragment : Fragment() {
    /**
     * Set only in onCreateView; reading it earlier, as the on-screen checks do, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pager: ViewPager
    protected abstract val pageCount: Int

    protected abstract fun createPage(position: Int): Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The pager needs a view id so the adapter can place its child fragments in it.
        pager = ViewPager(requireContext()).apply { id = R.id.section_pager }
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pageCount
            override fun getItem(position: Int) = createPage(position)
        }
        return pager
    }

    companion object {
        const val ARG_KEY = "PAGER_ARG_KEY"
    }
}

/**
 * Pages through the fronts of a parent module's children, one SectionNewsListFragment each.
 */
class SectionPagerFragment : FrontPagerFragment() {
    override val pageCount: Int get() = modules.size
    /**
     * Read lazily on first use; an unknown module name or one without children gives an empty
     * list, so the pager shows zero pages.
     */
    private val modules: List<NavModule> by lazy {
        val nav = NewsContent.getNavigation(requireContext(), R.raw.nav_config)
        nav.getModuleByName(requireArguments().getString(ARG_KEY))?.children.orEmpty()
    }

    /**
     * The position indexes the children in navigation-config order.
     */
    override fun createPage(position: Int): Fragment = SectionNewsListFragment.newInstance(modules[position].name)

    /** Whether the page on screen shows [navModule]. */
    fun isNavModuleOnScreen(navModule: NavModule): Boolean = modules.getOrNull(pager.currentItem)?.name == navModule.name

    companion object {
        @JvmStatic
        fun newInstance(parentModuleName: String) = SectionPagerFragment().apply {
            arguments = Bundle().apply { putString(ARG_KEY, parentModuleName) }
        }
    }
}
