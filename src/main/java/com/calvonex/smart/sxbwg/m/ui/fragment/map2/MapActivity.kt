/*
 * Hosts the map screen. It reads a route id, a route type and an exhibits string from the
 * launching intent and hands them to a MapFragment placed in the container. When a new intent
 * arrives, the same three values are read again and the fragment is replaced, so the shown map
 * follows the latest intent.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.content.Intent
import android.os.Bundle
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.jaeger.library.StatusBarUtil

class MapActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra keys. Callers must put the route id and type as Int and the exhibits as a
         * String, because they are read back with getIntExtra and getStringExtra.
         */
        val ROADID = "MapActivity:ROADID"
        val ROADTYPE = "MapActivity:ROADTYPE"
        val EXHIBITS = "MapActivity:EXHIBITS"
    }

    /**
     * -1 is what the fields hold when the intent carries no route id or type; a missing exhibits
     * extra becomes an empty string.
     */
    private var roadId = -1
    private var roadType = -1
    private var exhibits = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map2)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        roadId = intent.getIntExtra(ROADID, -1)
        roadType = intent.getIntExtra(ROADTYPE, -1)
        exhibits = intent.getStringExtra(EXHIBITS) ?: ""
        loadRootFragment(hd.smart.banner.R.id.container, MapFragment.newInstance(roadId, roadType, exhibits))
    }

    /**
     * Runs when the activity is already open and gets a new intent. The map fragment is rebuilt
     * from that intent's route id, type and exhibits.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        roadId = intent.getIntExtra(ROADID, -1)
        roadType = intent.getIntExtra(ROADTYPE, -1)
        exhibits = intent.getStringExtra(EXHIBITS) ?: ""
        replaceFragment(MapFragment.newInstance(roadId, roadType, exhibits), false)
    }
}
