/*
 * Builds the default pipeline as nested decorators: the raw list, then RSSI above -80, then
 * distance under 8.0, then a sort by descending RSSI. Nothing is filtered until filter() is called
 * on the returned object. That call pulls through each layer.
 */
package com.calvonex.library.ble.config

import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.filter.DistanceFilter
import com.calvonex.library.ble.filter.RssiFilter
import com.calvonex.library.ble.filter.SortFilter

import org.altbeacon.beacon.Beacon

class DefaultConfigFactory : BasicConfigFactory {

    override fun getBeacons(list: List<Beacon>): BasicBeacons {
        val origin = OriginBeacons(list)
        val rssiFilter = RssiFilter(origin, -80)
        val distance= DistanceFilter(rssiFilter,8.0)
        return SortFilter(distance)
    }
}
