/*
 * Contract for a view that takes its presenter of type T and toggles a loading indicator.
 */
package com.calvonex.smart.sxbwg.m.base

interface BaseView<T> {
    fun setPresenter(presenter: T)
    fun setLoadingIndicator(active: Boolean)

}
