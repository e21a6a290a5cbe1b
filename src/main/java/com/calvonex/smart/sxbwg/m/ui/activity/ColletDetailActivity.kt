/*
 * Shows one collected item. It reads the Collect passed under "bean" by CollectionActivity and
 * hosts a CollectShareDialogFragment for it in shareContainer.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.Collect
import com.calvonex.smart.sxbwg.m.ui.fragment.CollectShareDialogFragment

class ColletDetailActivity : BaseActivity() {

    lateinit var collect: Collect
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collet_detail)
        // Precondition: the "bean" extra must be present. A null result makes this cast throw.
        collect = intent.getSerializableExtra("bean") as Collect
        loadRootFragment(R.id.shareContainer,CollectShareDialogFragment(collect))
    }
}
