package com.calvonex.smart.sxbwg.m.ui.fragment

/**
 * The report page is a plain web page.
 */
typealias WebReportFragment = WebPageFragment
