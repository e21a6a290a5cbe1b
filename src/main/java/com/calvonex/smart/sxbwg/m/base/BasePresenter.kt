/*
 * Empty marker interface for presenters, with no members.
 */
package com.calvonex.smart.sxbwg.m.base

interface BasePresenter {
}
