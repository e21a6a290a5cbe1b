// Part of the stand-in replacement for Fragmentation, written for this project: the fragment
// transactions shared by SupportActivity and SupportFragment. Transactions run at once (commitNow,
// or commit + executePendingTransactions when added to the back stack) so the fragment is in place
// when the call returns.
package me.yokeyword.fragmentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

internal object FragmentTransactions {

    // The fragment's class name is its tag, and its back stack name when added to the back stack.
    fun tagOf(fragment: Fragment): String = fragment.javaClass.name

    // Puts the fragment into the container in place of whatever was there.
    fun loadRoot(fm: FragmentManager, containerId: Int, toFragment: ISupportFragment, addToBackStack: Boolean) {
        val fragment = toFragment as Fragment
        val ft = fm.beginTransaction().replace(containerId, fragment, tagOf(fragment))
        runNow(fm, ft, if (addToBackStack) tagOf(fragment) else null)
    }

    // Adds every fragment not yet added to the container, showing the one at showPosition and hiding
    // the others. Fragments that are already added (restored by the FragmentManager) keep their state.
    fun loadMultipleRoot(fm: FragmentManager, containerId: Int, showPosition: Int, toFragments: Array<out ISupportFragment?>) {
        val ft = fm.beginTransaction()
        var changed = false
        toFragments.forEachIndexed { index, item ->
            val fragment = item as Fragment? ?: return@forEachIndexed
            if (!fragment.isAdded) {
                ft.add(containerId, fragment, tagOf(fragment))
                if (index == showPosition) ft.show(fragment) else ft.hide(fragment)
                changed = true
            }
        }
        if (changed) runNow(fm, ft, null)
    }

    // Shows the fragment and hides the other fragments of the same container.
    fun showHide(fm: FragmentManager, showFragment: ISupportFragment) {
        val show = showFragment as Fragment
        val ft = fm.beginTransaction().show(show)
        for (fragment in fm.fragments) {
            if (fragment !== show && fragment.id == show.id && !fragment.isHidden) ft.hide(fragment)
        }
        runNow(fm, ft, null)
    }

    // Replaces the top fragment with toFragment in the top fragment's container.
    fun replace(fm: FragmentManager, toFragment: ISupportFragment, addToBackStack: Boolean) {
        val top = fm.fragments.lastOrNull { it.id != 0 }
            ?: throw IllegalStateException("replaceFragment needs a fragment already loaded in a container")
        val fragment = toFragment as Fragment
        val ft = fm.beginTransaction().replace(top.id, fragment, tagOf(fragment))
        runNow(fm, ft, if (addToBackStack) tagOf(fragment) else null)
    }

    fun <T : ISupportFragment> find(fm: FragmentManager, fragmentClass: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return fm.fragments.firstOrNull { it.javaClass == fragmentClass } as T?
    }

    // The visible fragment on top of this manager (the last added one that is shown to the user).
    fun topVisible(fm: FragmentManager): SupportFragment? =
        fm.fragments.lastOrNull { it is SupportFragment && it.isSupportVisibleNow() } as SupportFragment?

    // Asks the visible top fragment, its own visible children first, to handle back.
    fun dispatchBackPressed(fm: FragmentManager): Boolean {
        val top = topVisible(fm) ?: return false
        if (dispatchBackPressed(top.childFragmentManager)) return true
        return top.onBackPressedSupport()
    }

    private fun runNow(fm: FragmentManager, ft: FragmentTransaction, backStackName: String?) {
        if (backStackName != null) {
            ft.addToBackStack(backStackName)
            ft.commit()
            fm.executePendingTransactions()
        } else {
            ft.commitNow()
        }
    }
}
