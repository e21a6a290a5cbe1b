// Stand-in replacement for Fragmentation's SupportFragment, written for this project from the app's calls:
// BaseFragment extends it; subclasses override onSupportVisible/onSupportInvisible, onLazyInitView and
// onBackPressedSupport, and call loadRootFragment(containerId, fragment[, addToBackStack, allowAnimation])
// on the child fragment manager.
// A fragment is "support visible" while it is resumed, not hidden (show/hide), its user-visible hint is
// set (ViewPager) and its parent fragment, if any, is visible too; changes are passed on to child fragments.
package me.yokeyword.fragmentation

import android.os.Bundle
import androidx.fragment.app.Fragment

open class SupportFragment : Fragment(), ISupportFragment {

    private var supportVisible = false
    private var lazyInitDone = false
    private var createdState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createdState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        if (!supportVisible && canBeVisible()) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        if (supportVisible) dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateVisibility()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view made again later (e.g. after a back stack pop) gets its lazy init again.
        lazyInitDone = false
    }

    /** Called when this fragment becomes visible to the user. */
    open fun onSupportVisible() {}

    /** Called when this fragment stops being visible to the user. */
    open fun onSupportInvisible() {}

    /** Called once, the first time this fragment's view becomes visible. */
    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    /** Return true when the fragment handled back itself. */
    open fun onBackPressedSupport(): Boolean = false

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        loadRootFragment(containerId, toFragment, false, true)
    }

    // No transition animation is run: allowAnimation is accepted for the callers' sake.
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment, addToBackStack: Boolean, allowAnimation: Boolean) {
        FragmentTransactions.loadRoot(childFragmentManager, containerId, toFragment, addToBackStack)
    }

    internal fun isSupportVisibleNow(): Boolean = supportVisible

    private fun updateVisibility() {
        if (!isResumed) return
        val shouldBeVisible = canBeVisible()
        if (shouldBeVisible != supportVisible) dispatchSupportVisible(shouldBeVisible)
    }

    @Suppress("DEPRECATION")
    private fun canBeVisible(): Boolean {
        if (isHidden || !userVisibleHint) return false
        val parent = parentFragment ?: return true
        return if (parent is SupportFragment) parent.supportVisible else !parent.isHidden && parent.userVisibleHint
    }

    private fun dispatchSupportVisible(visible: Boolean) {
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(createdState)
            }
            onSupportVisible()
            dispatchToChildren(true)
        } else {
            dispatchToChildren(false)
            onSupportInvisible()
        }
    }

    private fun dispatchToChildren(visible: Boolean) {
        if (!isAdded) return
        for (child in childFragmentManager.fragments) {
            if (child !is SupportFragment) continue
            if (visible) {
                if (!child.supportVisible && child.isResumed && child.canBeVisible()) child.dispatchSupportVisible(true)
            } else if (child.supportVisible) {
                child.dispatchSupportVisible(false)
            }
        }
    }
}
