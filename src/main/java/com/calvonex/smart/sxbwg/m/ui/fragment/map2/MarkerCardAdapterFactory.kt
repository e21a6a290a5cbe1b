/*
 * Singleton function object that builds a new MarkerCardAdapter on the
 * layout_map_marker_pager_item2 item layout each time it is invoked.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MarkerCardAdapter

internal object MarkerCardAdapterFactory :
    () -> MarkerCardAdapter {
    override fun invoke(): MarkerCardAdapter {
        return MarkerCardAdapter(R.layout.layout_map_marker_pager_item2)
    }
}
