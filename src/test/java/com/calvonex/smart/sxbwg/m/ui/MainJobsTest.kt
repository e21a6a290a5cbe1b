/*
 * Robolectric tests of MainActivity against the MuseumServer test backend. Each test starts from
 * freshBackend with only INTERNET granted, opens the activity, drives it by clicks, lifecycle
 * calls or direct callbacks, and then asserts on views, started intents, dialogs and the requests
 * MuseumServer has recorded. Some state outlives a single open and is read across opens:
 * isFirstStart in the tip test and deviceNum in the heartbeat test. tearDown resets RxJavaPlugins,
 * which undoes the TestScheduler the heartbeat test installs so that later tests do not run on a
 * frozen clock.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.base.isFirstStart
import com.calvonex.smart.sxbwg.m.expectExit
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.push.PushService
import com.calvonex.smart.sxbwg.m.repository.local.ExhibitStatusDB
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.ExhibitGuideFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.HomeFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.MeFragment
import com.calvonex.smart.sxbwg.m.waitFor
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import museumserver.MuseumServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** Main: permissions, first-run tip, tabs, exit, device id and heartbeat, update check. */
@RunWith(AppTestRunner::class)
class MainJobsTest {
    /**
     * A getter, so each use reads the application of the running test rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun setUp() {
        freshBackend()
        // Storage and location stay ungranted here, so each test chooses whether to call grant().
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun grant() = shadowOf(app).grantPermissions(*perms)

    /** The screens started so far, oldest first. */
    private fun started(main: MainActivity) = generateSequence { shadowOf(main).nextStartedActivity }.toList()

    /** Main asks (its rationale, then the system's request) and gets [results]. */
    private fun answerPermissions(results: Int): MainActivity {
        val main = open(MainActivity::class.java)
        // The rationale is the last androidx AlertDialog shown, and its positive button leads on
        // to the system request.
        ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass()
        assertEquals(perms.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // A result of 0 is PERMISSION_GRANTED; the shadow is granted as well, so later permission
        // checks agree with the callback. A result of -1 leaves the grants as they are.
        if (results == 0) grant()
        // Robolectric records the request but never answers it, so the result is fed in by hand,
        // one entry for each permission.
        main.onRequestPermissionsResult(101, perms, intArrayOf(results, results))
        return main
    }

    @Test
    fun grantingGoesOnWithBluetoothAndTheUpdateCheckDenyingEnds() {
        // List minus drops the first matching element, so removing the permission request must
        // leave exactly the Bluetooth enable request.
        val main = answerPermissions(0)
        // Bluetooth is off here, so the BLE set-up asks to turn it on.
        assertEquals(listOf(BluetoothAdapter.ACTION_REQUEST_ENABLE), started(main).map { it.action } - PackageManager.ACTION_REQUEST_PERMISSIONS)
        waitFor("the update check") { MuseumServer.lastRequest("app/version") != null }

        // The denied run needs the shadow's grants withdrawn first, because the first run granted
        // them.
        shadowOf(app).denyPermissions(*perms)
        expectExit { answerPermissions(-1) }
    }

    @Test
    fun theFirstRunTipEndsOnlyFromItsButton() {
        grant()
        var main = open(MainActivity::class.java)
        val tip = main.findViewById<View>(R.id.tipView2)
        assertEquals(View.VISIBLE, tip.visibility)
        // Tapping the tip body only hides it; isFirstStart stays true, so the next open shows the
        // tip again.
        tip.performClick()
        assertEquals(View.GONE, tip.visibility)
        assertTrue(isFirstStart)

        main = open(MainActivity::class.java)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tipView2).visibility)
        main.findViewById<View>(R.id.tipsEnd2).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.tipView2).visibility)
        assertFalse(isFirstStart)
        // The guide shows its first page.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.shortLine1).visibility)
        assertEquals(View.GONE, open(MainActivity::class.java).findViewById<View>(R.id.tipView2).visibility)
    }

    @Test
    fun tabsSwitchBetweenGuideDiscoverAndMe() {
        grant()
        val main = open(MainActivity::class.java)
        // The fragment manager can hold other fragments and hidden tabs, so only these three types
        // with a shown view are counted.
        fun shown() = main.supportFragmentManager.fragments
                .filter { (it is ExhibitGuideFragment || it is HomeFragment || it is MeFragment) && it.view?.isShown == true }
                .map { it.javaClass }
        assertEquals(listOf(ExhibitGuideFragment::class.java), shown())
        // The loop ends on the guide tab, which also checks switching back to the first tab.
        for ((tab, fragment) in listOf(R.id.rbFind to HomeFragment::class.java, R.id.rbMe to MeFragment::class.java,
                R.id.rbExhibit to ExhibitGuideFragment::class.java)) {
            main.findViewById<View>(tab).performClick()
            pass()
            assertEquals(listOf(fragment), shown())
        }
    }

    @Test
    fun backAsksThenExitClearsTheVisitedExhibitsAndEnds() {
        grant()
        val main = open(MainActivity::class.java)
        // This opens the database by the app's own name and version, so these rows are the ones
        // that exit must clear.
        val visited = ExhibitStatusDB(app, ExhibitStatusDB.DB_NAME, null, ExhibitStatusDB.DB_VERSION)
        visited.insertExhibitId("201")
        visited.insertExhibitId("302")
        main.onBackPressed()
        // Cancel must close the dialog and leave both rows and the activity untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(main.isFinishing)
        assertEquals(2, visited.queryAllExhibitId().size)

        main.onBackPressed()
        // The dialog is taken before the click, because the exit ends inside expectExit.
        val dialog = ShadowDialog.getLatestDialog()
        expectExit { dialog.findViewById<View>(R.id.confirm).performClick() }
        assertTrue(visited.queryAllExhibitId().isEmpty())
        // Exiting must also stop PushService; nextStoppedService returns the oldest stop not yet
        // read.
        assertEquals(PushService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun theDeviceNumberIsMadeOnceAndTheHeartbeatRunsWhileMainDoes() {
        val clock = TestScheduler()
        // The heartbeat's periodic timing then runs on the computation scheduler, so
        // advanceTimeBy, not real time, decides when beats fire.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        grant()
        // buildActivity keeps the controller, so the same instance can later be paused, stopped
        // and destroyed.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val number = deviceNum
        assertTrue(number, number.matches(Regex("A\\d{18}")))
        // Reads the heartbeat count MuseumServer keeps for this device, or 0 if none has arrived
        // yet.
        fun beats() = MuseumServer.devices()[number]?.get("heartbeats")?.toInt() ?: 0
        waitFor("the first heartbeat") { beats() == 1 }
        // Two minutes brings exactly one more beat, so the count goes from 1 to 2.
        clock.advanceTimeBy(2, TimeUnit.MINUTES)
        waitFor("the heartbeat after two minutes") { beats() == 2 }
        first.pause().stop().destroy()
        // Four more minutes would bring two more beats if the heartbeat were still running; the
        // count staying at 2 shows that destroy stopped it.
        clock.advanceTimeBy(4, TimeUnit.MINUTES)
        pass()
        assertEquals(2, beats())

        open(MainActivity::class.java)
        assertEquals(number, deviceNum)
        // The next start reuses the stored number, and its first beat raises the count to 3.
        waitFor("the heartbeat of the next start") { beats() == 3 }
    }

    @Test
    fun theUpdateCheckOffersOnlyANewerVersionOfTheBackend() {
        grant()
        // Up to date: the automatic check stays silent.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 304
        // The check relies on the backend offering version code 304: an installed 304 gets no
        // dialog, and 303 does.
        open(MainActivity::class.java)
        waitFor("the update check") { MuseumServer.lastRequest("app/version") != null }
        // pass runs any posted work, so a late dialog would show up before the null check.
        pass()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 303
        val main = open(MainActivity::class.java)
        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("发现新版本 3.0.4", shadowOf(dialog).title)
        assertEquals("新增智能问答与参观足迹，优化楼层地图加载速度。", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass()
        // single requires exactly one ACTION_VIEW start, and its data must be the update page.
        assertEquals(BASE_URL_H5 + "h5/update.html", started(main).single { it.action == Intent.ACTION_VIEW }.dataString)
    }
}
