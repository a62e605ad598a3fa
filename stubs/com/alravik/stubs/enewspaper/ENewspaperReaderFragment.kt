/*
 * Stand-in for the e-newspaper SDK's reader fragment (the vendor's SDK cannot be had here). The real one renders the
 * printed edition natively; this one shows which edition it was built for.
 */
package com.alravik.stubs.enewspaper

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class ENewspaperReaderFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = "e-Edition: " + requireArguments().getString(ARG_EDITION_URL)
        }

    companion object {
        private const val ARG_EDITION_URL = "edition_url"

        fun newInstance(editionUrl: String) =
            ENewspaperReaderFragment().apply { arguments = bundleOf(ARG_EDITION_URL to editionUrl) }
    }
}
