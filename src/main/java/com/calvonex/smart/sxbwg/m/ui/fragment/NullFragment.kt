/*
 * Supplies an empty page: its view is a bare FrameLayout built in code, with no layout resource
 * and no children.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calvonex.smart.sxbwg.m.base.BaseFragment

/**
 * Blank page for a product category without sub-classes.
 */
class NullFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so every instance is the same.
         */
        fun newInstance() = NullFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
}
