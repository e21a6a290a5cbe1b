package com.calvonex.library.ble

import android.Manifest
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.waitFor
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.service.ScanJob
import org.altbeacon.beacon.simulator.StaticBeaconSimulator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Main's beacon scanning, end to end. There is no radio here: AltBeacon's own simulator hands
 * beacons of the data to each scan cycle (it does so in a debuggable app only), and the scan job
 * that the ranging schedules is run as the system would run it.
 */
@RunWith(AppTestRunner::class)
class BleScanTest {

    private val raw = mutableListOf<List<Int>>()
    private val filtered = mutableListOf<List<Int>>()
    private val positions = mutableListOf<Pair<Int, Int>>()
    private val listener = object : OnBleChangeListener {
        override fun onRawBeaconsReceived(beacons: List<Beacon>) { raw += beacons.map { it.id3.toInt() }.sorted() }
        override fun onFilteredBeaconsReceived(beacons: List<Beacon>) { filtered += beacons.map { it.id3.toInt() } }
        override fun onPositioningSucceed(id: Int, rssi: Int, distance: Double) { positions += id to rssi }
    }

    @After
    fun tearDown() {
        BleObserver.unregisterBleChangeListener(listener)
        BeaconManager.setBeaconSimulator(null)
    }

    private fun beacon(num: Int, rssi: Int): Beacon = Beacon.Builder().setId1("FDA50693-A4E2-4FB1-AFCF-C6EB07647825")
            .setId2(num.toString()).setId3(num.toString()).setRssi(rssi).setTxPower(-59).build()

    @Test
    fun beaconsReachTheListenersFilteredAndVoted() {
        freshBackend()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // No download of the library's distance model (null is refused by the Kotlin signature).
        BeaconManager::class.java.getMethod("setDistanceModelUpdateUrl", String::class.java).invoke(null, null)
        // The beacons of cabinets 201, 202 and 301 of the data; 301 is below the -90 dBm of Main's filter.
        BeaconManager.setBeaconSimulator(StaticBeaconSimulator().apply { beacons = listOf(beacon(1202, -70), beacon(1201, -60), beacon(1301, -95)) })
        BleObserver.registerBleChangeListener(listener)

        val main = open(MainActivity::class.java, settleMs = 1500)
        // Bluetooth is off: Main asks to turn it on, and sets up the scan once it is on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).nextStartedActivity.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        pass()
        val job = ScanJob.getImmediateScanJobId(app)
        assertNotNull(app.getSystemService(JobScheduler::class.java).getPendingJob(job))
        Robolectric.buildService(ScanJob::class.java).create().get()
                .onStartJob(JobParameters(null, null, job, null, null, null, 0, false, false, false, null, null, null))

        // The vote needs five scan cycles.
        waitFor("a position", 30000) { positions.isNotEmpty() }
        assertEquals(listOf(1201, 1202, 1301), raw.last())
        assertEquals(listOf(1201, 1202), filtered.last())
        assertEquals(1201 to -60, positions.first())
    }
}
