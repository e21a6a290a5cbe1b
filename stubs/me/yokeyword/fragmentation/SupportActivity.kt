// Stand-in replacement for Fragmentation's SupportActivity, written for this project from the app's calls:
// the app's BaseActivity extends it; screens call loadRootFragment, loadMultipleRootFragment, showHideFragment,
// findFragment and replaceFragment, and override onBackPressedSupport.
// Back goes to onBackPressedSupport: the visible top fragment is asked first, then the back stack is
// popped, and the activity finishes when at most one entry is left.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity

open class SupportActivity : AppCompatActivity() {

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        loadRootFragment(containerId, toFragment, false, true)
    }

    // No transition animation is run: allowAnimation is accepted for the callers' sake.
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment, addToBackStack: Boolean, allowAnimation: Boolean) {
        FragmentTransactions.loadRoot(supportFragmentManager, containerId, toFragment, addToBackStack)
    }

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment?) {
        FragmentTransactions.loadMultipleRoot(supportFragmentManager, containerId, showPosition, toFragments)
    }

    fun showHideFragment(showFragment: ISupportFragment) {
        FragmentTransactions.showHide(supportFragmentManager, showFragment)
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? =
        FragmentTransactions.find(supportFragmentManager, fragmentClass)

    fun replaceFragment(toFragment: ISupportFragment, addToBackStack: Boolean) {
        FragmentTransactions.replace(supportFragmentManager, toFragment, addToBackStack)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        if (FragmentTransactions.dispatchBackPressed(supportFragmentManager)) return
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }
}
