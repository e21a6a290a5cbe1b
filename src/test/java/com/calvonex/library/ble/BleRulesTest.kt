/*
 * Checks filtering and voting on Beacon objects built in memory, with no scanning. beacon() sets
 * id3 to the beacon number and fixes the distance through an override. nums() reduces each result
 * to those numbers. The vote tests send one scan per calculate call to a single
 * DefaultCalculateFactory, so each call adds to the samples left by the calls before it.
 */
package com.calvonex.library.ble

import com.calvonex.library.ble.calculate.DefaultCalculateFactory
import com.calvonex.library.ble.config.DefaultConfigFactory
import com.calvonex.library.ble.filter.RangeFilter
import com.calvonex.library.ble.filter.RssiFilter
import com.calvonex.library.ble.filter.SortFilter
import com.calvonex.smart.sxbwg.m.AppTestRunner
import org.altbeacon.beacon.Beacon
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The beacon rules that positioning rests on: the filter chains and the 3-of-5 vote. */
@RunWith(AppTestRunner::class)
class BleRulesTest {

    private fun beacon(num: Int, rssi: Int, distance: Double = 1.0): Beacon =
            object : Beacon(Beacon.Builder()
                    .setId1("FDA50693-A4E2-4FB1-AFCF-C6EB07647825").setId2("10").setId3(num.toString())
                    .setRssi(rssi).setTxPower(-59).build()) {
                // The override makes the distance exact instead of derived from rssi and txPower.
                override fun getDistance() = distance
            }

    private fun nums(list: List<Beacon>) = list.map { it.id3.toInt() }

    @Test
    fun mainChainKeepsStrongBeaconsInsideTheRangeStrongestFirst() {
        // 1000 and 9999 fail the strict range and 1002 fails at -95, leaving 2000 (-50) ahead of
        // 1001 (-70).
        val scan = listOf(beacon(1001, -70), beacon(1000, -40), beacon(1002, -95), beacon(9999, -30), beacon(2000, -50))
        // The chain MainActivity gives BleManager: sort, rssi above -90, number strictly between 1000 and 9999.
        val kept = RangeFilter(RssiFilter(SortFilter(OriginBeacons(scan)), -90), 9999, 1000).filter()
        assertEquals(listOf(2000, 1001), nums(kept))
    }

    @Test
    fun defaultConfigDropsWeakAndFarBeacons() {
        val scan = listOf(beacon(1, -60, 9.0), beacon(2, -80), beacon(3, -79, 2.0), beacon(4, -50, 7.9))
        // 1 is dropped for its 9.0 distance and 2 for its -80 rssi; 4 (-50) and 3 (-79) stay,
        // strongest first.
        assertEquals(listOf(4, 3), nums(DefaultConfigFactory().getBeacons(scan).filter()))
    }

    @Test
    fun voteNeedsThreeOfFiveAndAveragesTheWinner() {
        val vote = DefaultCalculateFactory()
        // The samples 3, 3, 5, 3 each give no result yet; each beacon's rssi is -60 minus its
        // number.
        listOf(3, 3, 5, 3).forEach { assertEquals(-1, vote.calculate(listOf(beacon(it, -60 - it, it.toDouble()))).num) }
        // The fifth sample makes 3,3,5,3,7 with three 3s, each at -63 and 3.0, so those are the
        // averages.
        val result = vote.calculate(listOf(beacon(7, -70)))
        assertEquals(3, result.num)
        assertEquals(-63, result.rssi)
        assertEquals(3.0, result.distance, 1e-9)
        // The window slides by one: 3,5,3,7 + 3 still elects 3.
        assertEquals(3, vote.calculate(listOf(beacon(3, -63))).num)
        // An empty scan adds no sample.
        assertEquals(-1, vote.calculate(emptyList()).num)
    }

    @Test
    fun noMajorityDropsTheTwoOldestSamples() {
        val vote = DefaultCalculateFactory()
        // 1,1,2,2,3 has no majority: the two oldest (1,1) go, leaving 2,2,3.
        listOf(1, 1, 2, 2, 3).forEach { assertEquals(-1, vote.calculate(listOf(beacon(it, -60))).num) }
        assertEquals(-1, vote.calculate(listOf(beacon(2, -60))).num)
        // The window 2,2,3,2 plus 4 holds three 2s.
        assertEquals(2, vote.calculate(listOf(beacon(4, -60))).num)
    }
}
