/*
 * Ranges nearby beacons with the AltBeacon library and publishes the results through BleObserver.
 * Construction configures and binds the shared BeaconManager. Once the service connects, each
 * ranging callback sends observers three things in turn: the raw list, the list filtered through
 * configFactory, and the calculateFactory result. Each notification is posted through
 * BeaconPlatform.execute. Call exit() to unbind.
 */
package com.calvonex.library.ble

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.calculate.DefaultCalculateFactory
import com.calvonex.library.ble.config.BasicConfigFactory
import com.calvonex.library.ble.config.DefaultConfigFactory
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.util.BeaconPlatform
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.ArmaRssiFilter

class BleManager(
    private val context: Context,
    var configFactory: BasicConfigFactory = DefaultConfigFactory(),
    var calculateFactory: BasicCalculateFactory = DefaultCalculateFactory(),
    foregroundScanPeriod: Long = 1_000,
    foregroundBetweenScanPeriod: Long = 1_000,

    ) : BeaconConsumer {
    private val mPlatform: BeaconPlatform = BeaconPlatform.get()
    private val beaconManager: BeaconManager

    init {
        // This is a static setting, so it applies to every BeaconManager user in the process.
        BeaconManager.setRssiFilterImplClass(ArmaRssiFilter::class.java)
        beaconManager = BeaconManager.getInstanceForApplication(context)
        // Appends this layout to the shared manager's parser list alongside any parsers already
        // registered.
        beaconManager.beaconParsers.add(BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"))
        // Both periods are in milliseconds; with the defaults, 1000 ms of scanning alternates with
        // a 1000 ms pause.
        beaconManager.foregroundScanPeriod = foregroundScanPeriod
        beaconManager.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod
        beaconManager.bind(this)
        verifyBluetooth()
    }


    override fun onBeaconServiceConnect() {
        // Clearing first stops a repeated service connection from adding a second notifier and
        // doubling every notification.
        beaconManager.removeAllRangeNotifiers()
        beaconManager.addRangeNotifier { beacons, region ->
            val list = beacons.map { it as Beacon }
            mPlatform.execute {
                BleObserver.notifyRawBeacons(list)
            }

            // The BasicBeacons returned by configFactory decides, through filter(), which beacons
            // reach observers and the calculation.
            val filtered = configFactory.getBeacons(list).filter()
            mPlatform.execute {
                BleObserver.notifyFilteredBeacons(filtered)
            }

            val benchmark = calculateFactory.calculate(filtered)
            // A num of -1 means no result, so nothing is posted for that scan.
            if (benchmark.num != -1) {
                mPlatform.execute {
                    BleObserver.notifyPositionSucceed(benchmark.num, benchmark.rssi, benchmark.distance)
                }
            }
        }
        // Null identifiers act as wildcards, so this region matches every decoded beacon.
        beaconManager.startRangingBeaconsInRegion(Region("myRangingUniqueId", null, null, null))
    }

    /**
     * 检测 BLE 设备是否开启
     */
    private fun verifyBluetooth() {
        if (!beaconManager.checkAvailability()) {
            BluetoothAdapter.getDefaultAdapter().enable()
        }
    }


    fun exit() {
        beaconManager.unbind(this)
    }
    override fun getApplicationContext(): Context {
        return context.applicationContext
    }

    override fun unbindService(connection: ServiceConnection?) {
    }

    override fun bindService(intent: Intent?, connection: ServiceConnection?, flags: Int): Boolean {
        return true
    }
}
