package com.alravik.android.news.features.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.features.base.utils.LocalPropertiesUtil

/**
 * Pages through a LOCAL module's front, once per local publication the app offers.
 */
class LocalSectionPagerFragment : FrontPagerFragment() {
    private val propertyIds: List<String?> by lazy {
        LocalPropertiesUtil.getLocalProperties(requireContext()).map { it.appId }
    }
    override val pageCount: Int get() = propertyIds.size

    override fun createPage(position: Int): Fragment =
        SectionNewsListFragment.newInstance(requireArguments().getString(ARG_KEY)!!, propertyIds[position])

    /** Whether the page on screen shows the publication [propertyId]. */
    fun isPropertyOnScreen(propertyId: String?): Boolean = propertyIds.getOrNull(pager.currentItem) == propertyId

    companion object {
        @JvmStatic
        fun newInstance(localModuleName: String) = LocalSectionPagerFragment().apply {
            arguments = Bundle().apply { putString(ARG_KEY, localModuleName) }
        }
    }
}
