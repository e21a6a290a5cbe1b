/*
 * Robolectric tests of the indoor map screen, the single-exhibit location screen and the two
 * socket clients behind positioning, run against the local museum backend. `mapController` starts
 * `MapActivity` with a road id, road type and exhibit list as extras. It keeps each controller in
 * `maps` so `tearDown` can shut it down, and it waits for the first route markers. Helpers read
 * the `HDTileView` from `mapContainer` and the `MapMarker` tag of each marker; the user's own
 * marker is the marker-layer child with no tag. Beacons and position fixes are injected through
 * `BleObserver`. The last two tests run their own `ServerSocket`s to control how connections and
 * bytes arrive.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.IBinder
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvonex.frame.tileview.HDTileView
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.deviceNum
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.opens
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.push.PushManager
import com.calvonex.smart.sxbwg.m.push.common.LocationPushContent
import com.calvonex.smart.sxbwg.m.push.common.PushCallback
import com.calvonex.smart.sxbwg.m.push.common.PushConfig
import com.calvonex.smart.sxbwg.m.repository.local.ExhibitStatusDB
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.LocationActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.FirstLocatedDialogFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.RecommendRouteQuestionFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.RouteFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.map2.MapActivity
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.widgets.BottomDialog
import com.qozix.tileview.markers.MarkerLayout
import hyz.work.position.PositionSocketService
import hyz.work.position.bean.PositionLocationBean
import hyz.work.position.bean.PositionMapBean
import hyz.work.position.listener.PositionReceiveListener
import museumserver.MuseumServer
import org.altbeacon.beacon.Beacon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** A route on the indoor map, floors, cards, facilities, route switch, positioning, beacons, outdoor map, one exhibit's place. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class IndoorMapTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        // A fixed device number lets the tests find this device in the backend's device table and
        // match the beacon uploads, which start with "<device>#".
        deviceNum = "A240501093000123456"
        // Each test starts with a new Glide instance.
        Glide.tearDown()
    }

    private val maps = mutableListOf<ActivityController<MapActivity>>()

    /** Maps left open would go on taking beacons and positions (their listeners are process-wide). */
    @After
    fun tearDown() {
        // Clears the real-service binding switch that some tests set, so it does not carry over
        // into the next test.
        System.clearProperty("robolectric.bindRealServices")
        // Takes every opened map through pause, stop and destroy, in lifecycle order.
        maps.forEach { it.pause().stop().destroy() }
    }

    private fun mapController(road: Int, type: Int, exhibits: String = ""): ActivityController<MapActivity> {
        // `createIntent` puts each pair in as an extra, and `setup()` runs the activity through
        // create, start and resume.
        val c = Robolectric.buildActivity(MapActivity::class.java, org.jetbrains.anko.internals.AnkoInternals.createIntent(
                RuntimeEnvironment.getApplication(), MapActivity::class.java,
                arrayOf(MapActivity.ROADID to road, MapActivity.ROADTYPE to type, MapActivity.EXHIBITS to exhibits))).setup().also { maps += it }
        // Waits both for the tile view to be attached and for at least one marker with a cabinet
        // id, because the floor image and the route load separately.
        waitFor("route markers") { c.get().findViewById<FrameLayout>(R.id.mapContainer).childCount > 0 && cabinets(c.get()).isNotEmpty() }
        return c
    }

    private fun openMap(road: Int, type: Int) = mapController(road, type).get()

    private fun map(a: android.app.Activity) = a.findViewById<FrameLayout>(R.id.mapContainer).getChildAt(0) as HDTileView
    /**
     * Markers whose tag is not a `MapMarker`, or whose cabinet id is null, are left out, so
     * facility markers yield an empty list.
     */
    private fun cabinets(a: android.app.Activity) = map(a).allMarkers.mapNotNull { (it.markerView.tag as? MapMarker)?.exhibit_cabinet_id }
    private fun marker(a: android.app.Activity, cabinet: Int) = map(a).allMarkers.first { (it.markerView.tag as? MapMarker)?.exhibit_cabinet_id == cabinet }
    private fun markerLayer(a: android.app.Activity) = (0 until map(a).childCount).map { map(a).getChildAt(it) }.filterIsInstance<MarkerLayout>().single()
    /**
     * Returns null when no untagged child exists, which the tests read as no position being shown.
     */
    private fun me(a: MapActivity) = markerLayer(a).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { it.tag == null } }
    private fun floor(a: MapActivity, id: Int, cabs: List<Int>) {
        a.findViewById<RadioButton>(id).performClick()
        waitFor("floor markers $cabs") { cabinets(a) == cabs }
    }

    private fun tap(a: android.app.Activity, marker: View) {
        val v = map(a)
        // A new marker is laid out on the next frame and grows from scale 0: the tap hits it only after both.
        waitFor("the marker laid out at full size") {
            marker.isLaidOut && marker.width > 0 && !marker.isLayoutRequested && !v.isLayoutRequested && marker.scaleX == 1f && marker.scaleY == 1f
        }
        // Marker bounds are in scrolled content coordinates, so the scroll offset is subtracted to
        // get the touch point inside the tile view.
        val x = marker.left + marker.width / 2f - v.scrollX
        val y = marker.top + marker.height / 2f - v.scrollY
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // A down and an up at the same point 10 ms apart count as a tap; the 300 ms wait lets the
        // click's handling run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        pass(300)
    }

    private fun cards(a: MapActivity) = a.findViewById<RecyclerView>(R.id.cardView)

    /** Pixels of the route colour on the path layer. */
    private fun pathPixels(a: MapActivity): Int {
        // Draws the path layer into an ARGB bitmap and counts only pixels exactly equal to the
        // route colour. An empty or hidden path gives 0.
        val layer = map(a).compositePathView
        val b = Bitmap.createBitmap(layer.width, layer.height, Bitmap.Config.ARGB_8888)
        layer.draw(Canvas(b))
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return px.count { it == a.getColor(R.color.colorPrimaryOrange) }
    }

    private fun beacons(vararg majors: Int) = BleObserver.notifyRawBeacons(majors.map {
        // Builds one beacon per major number, all with the same first id, minor "1", RSSI -60 and
        // transmit power -59.
        Beacon.Builder().setId1("FDA50693-A4E2-4FB1-AFCF-C6EB07647825").setId2(it.toString()).setId3("1").setRssi(-60).setTxPower(-59).build()
    })

    /**
     * Null when no dialog has been shown or the latest dialog has no title view.
     */
    private fun toggleDialogTitle() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.dialogTitle)?.text?.toString()

    @Test
    fun routeMapShowsItsCabinetsInTheirLookedStateWithTheDashedPath() {
        // Marks cabinet 204 as looked before the map opens, so its marker must come up with
        // `is_read` 1 and the other two with 0.
        ExhibitStatusDB(App.instance, ExhibitStatusDB.DB_NAME, null, ExhibitStatusDB.DB_VERSION).insertExhibitId("204")
        val a = openMap(1, 0)
        assertEquals(listOf(201, 204, 206), cabinets(a))
        assertEquals(listOf(0, 1, 0), map(a).allMarkers.map { (it.markerView.tag as MapMarker).is_read })
        // Route 1 opens on 2F, and its path counts as drawn once more than 100 pixels carry the
        // route colour.
        assertTrue(a.findViewById<RadioButton>(R.id.floor2F).isChecked)
        waitFor("the dashed path") { map(a).compositePathView.width > 0 && pathPixels(a) > 100 }

        // The interest route (road 999) is drawn from the exhibits it was given.
        val b = mapController(999, 3, "9,4,").get()
        // The given exhibit list goes to the backend unchanged. It places 204 on 2F and 302 on 3F.
        assertEquals("9,4,", MuseumServer.lastRequest("road_info_by_problem")!!["exhibit_ids"])
        assertEquals(listOf(204), cabinets(b))
        floor(b, R.id.floor3F, listOf(302))
    }

    @Test
    fun eachFloorShowsItsImageAndItsRouteMarkers() {
        val a = openMap(1, 0)
        floor(a, R.id.floor3F, listOf(301, 302, 304))
        floor(a, R.id.floor4F, listOf(401, 404))
        floor(a, R.id.floor2F, listOf(201, 204, 206))
        // Three floor switches fetch the route only once, but each floor's image is requested.
        assertEquals(1, MuseumServer.requests().count { it["path"] == "/api/road_info" })
        for (f in 2..4) assertNotNull(MuseumServer.lastRequest("/map/$f/img.png"))
    }

    @Test
    fun aMarkerShowsItsCardsThatPlayAndOpenTheExhibitMarkingItLooked() {
        // Every media file reports a 10000 ms length. The remaining-time label must then lie
        // between "00:00" and "00:10", and string comparison works on these zero-padded "mm:ss"
        // values.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        val a = openMap(2, 1)
        tap(a, marker(a, 205).markerView)
        assertEquals(View.VISIBLE, cards(a).visibility)
        assertEquals(listOf("凤鸟纹铜尊", "错金铭文铜戈"), (0 until cards(a).adapter!!.itemCount).map {
            (cards(a).adapter as com.calvonex.smart.sxbwg.m.adapter.MarkerCardAdapter).data[it].title
        })
        val card = cards(a).getChildAt(0)
        card.findViewById<View>(R.id.imgPlayBtn_map).performClick()
        waitFor("time left") { cards(a).getChildAt(0).findViewById<TextView>(R.id.playDuration).text.toString().let { it != "00:00" && it <= "00:10" } }

        cards(a).getChildAt(0).performClick()
        opens(a, PlayerActivity::class.java, PlayerActivity.ID to "5", PlayerActivity.TYPE to 2)
        // Opening the exhibit from its card records cabinet 205 as looked, both in the table and
        // on the marker's tag.
        assertTrue(ExhibitStatusDB(App.instance, ExhibitStatusDB.DB_NAME, null, ExhibitStatusDB.DB_VERSION).queryAllExhibitId().contains(205))
        assertEquals(1, (marker(a, 205).markerView.tag as MapMarker).is_read)
    }

    @Test
    fun facilitiesToggleWithTheRouteAndAFloorWithoutThemSaysSo() {
        val a = openMap(1, 0)
        a.findViewById<View>(R.id.facility).performClick()
        // 2F has three facility markers. While they are shown, no cabinet markers remain and,
        // after the wait, no route path is drawn.
        waitFor("facilities") { map(a).allMarkers.size == 3 && cabinets(a).isEmpty() }
        pass(300)
        assertEquals(0, pathPixels(a))
        a.findViewById<View>(R.id.facility).performClick()
        waitFor("route again") { cabinets(a) == listOf(201, 204, 206) }

        floor(a, R.id.floor4F, listOf(401, 404))
        // 4F has no facilities, so the toggle only shows the toast and the route markers stay.
        a.findViewById<View>(R.id.facility).performClick()
        waitFor("no facilities") { ShadowToast.getLatestToast()?.view?.let { texts(it).contains("当前楼层暂无服务设施") } == true }
        assertEquals(listOf(401, 404), cabinets(a))
    }

    @Test
    fun switchingToTheInterestRouteFromTheMapKeepsItsExhibits() {
        val c = mapController(1, 0)
        c.get().findViewById<View>(R.id.route).performClick()
        pass(300)
        routePager(c.get().supportFragmentManager.find(RouteFragment::class.java)!!, 3)
        val q = c.get().supportFragmentManager.find(RecommendRouteQuestionFragment::class.java)!!
        answer(q, 0, 0, 0)
        waitFor("interest route") { q.requireView().findViewById<View>(R.id.btnGoRoute).visibility == View.VISIBLE }
        q.requireView().findViewById<View>(R.id.btnGoRoute).performClick()
        // The map starts itself for the interest route, so that started intent is delivered to the
        // same activity as a new intent.
        c.newIntent(shadowOf(c.get()).nextStartedActivity)
        waitFor("interest route on the map") { MuseumServer.lastRequest("road_info_by_problem") != null }
        // The interest route's exhibits 4 to 7 are sent as comma-terminated ids and give cabinets
        // 204 to 206 on the current floor.
        assertEquals("4,5,6,7,", MuseumServer.lastRequest("road_info_by_problem")!!["exhibit_ids"])
        waitFor("its cabinets") { cabinets(c.get()) == listOf(204, 205, 206) }
    }

    @Test
    fun positionsFromTheLocationSocketMoveTheMeMarkerAndThePositionServiceGetsTheBeacons() {
        // Lets the map actually bind the position service, so the beacon upload below can reach
        // the backend.
        System.setProperty("robolectric.bindRealServices", "true")
        val a = openMap(1, 0)
        // The backend records a location client id for the device once the location socket has
        // bound.
        waitFor("location socket bound") { MuseumServer.devices()[deviceNum]?.get("location_client_id")?.isNotEmpty() == true }
        // Beacon 1301 belongs to 3F, so while 2F is shown, the map asks to switch floors;
        // confirming switches to 3F.
        beacons(1301)
        waitFor("switch to 3F") { toggleDialogTitle() == a.getString(R.string.map_toggle_tips_3) }
        ShadowDialog.getLatestDialog()!!.findViewById<View>(R.id.confirm).performClick()
        waitFor("3F") { a.findViewById<RadioButton>(R.id.floor3F).isChecked && cabinets(a).isNotEmpty() }
        // A second sighting of 1301 once on 3F places the user's marker at x 300. Beacon 1302
        // moves it to x 620.
        beacons(1301)
        waitFor("me on 301") { me(a) != null }
        assertEquals(300.0, (me(a)!!.layoutParams as MarkerLayout.LayoutParams).x, 0.5)
        beacons(1302)
        waitFor("me moves to 302") { (me(a)!!.layoutParams as MarkerLayout.LayoutParams).x == 620.0 }
        a.findViewById<View>(R.id.position).performClick()
        // The position button zooms the map to scale 0.5.
        waitFor("zoomed in on the fix") { map(a).scale == 0.5f }
        // A major with no known place removes the user's marker.
        beacons(12345)
        waitFor("me removed") { me(a) == null }
        waitFor("beacons uploaded to the position server") {
            // Matches an upload whose beacon list starts with this device followed by one of the
            // 130x majors.
            MuseumServer.requests().any { it["service"] == "position" && it["data"]!!.contains("\"beacons\":\"$deviceNum#130") }
        }
    }

    @Test
    fun theMapKeepsOneLocationConnectionAndIgnoresAFixThatComesBeforeTheFloorMap() {
        // Counts location-service requests whose data is exactly the given event, such as
        // "connected" or "closed".
        fun location(what: String) = MuseumServer.requests().count { it["service"] == "location" && it["data"] == what }
        // The floor map cannot load; the location socket connects once the backend is back.
        MuseumServer.stop()
        val c = Robolectric.buildActivity(MapActivity::class.java, org.jetbrains.anko.internals.AnkoInternals.createIntent(
                RuntimeEnvironment.getApplication(), MapActivity::class.java, arrayOf(MapActivity.ROADID to 1, MapActivity.ROADTYPE to 0))).setup().also { maps += it }
        // Half a second with the backend down, so the floor map fails to load before the backend
        // comes back.
        pass(500)
        freshBackend()
        waitFor("location socket bound") { MuseumServer.devices()[deviceNum]?.get("location_client_id")?.isNotEmpty() == true }
        beacons(1201)
        waitFor("beacons sent") { MuseumServer.requests().any { it["service"] == "location" && it["data"]!!.contains("1201") } }

        // Leaving the screen and coming back opens a new connection in place of the old one.
        val (opened, closed) = location("connected") to location("closed")
        // Pausing and resuming must add exactly one connect and one close, so only a single
        // location connection stays open.
        c.pause().resume()
        waitFor("connected again") { location("connected") == opened + 1 }
        waitFor("the first connection closed") { location("closed") == closed + 1 }
        // Picking a floor after the backend returns loads that floor's route markers, 301, 302 and
        // 304.
        c.get().findViewById<RadioButton>(R.id.floor3F).performClick()
        waitFor("3F markers") { c.get().findViewById<FrameLayout>(R.id.mapContainer).childCount > 0 && cabinets(c.get()) == listOf(301, 302, 304) }
    }

    @Test
    fun aBeaconNearARouteCabinetShowsItsCardsOrAsksToSwitchFloor() {
        val a = openMap(1, 0)
        // A close sighting of cabinet 201, which is on route 1, shows its cards, marks the marker
        // located and brings up the first-located dialog.
        BleObserver.notifyPositionSucceed(1201, -60, 1.0)
        waitFor("cards of 201") { cards(a).visibility == View.VISIBLE && texts(cards(a)).contains("彩绘鱼纹陶盆") }
        assertTrue(marker(a, 201).isLocated)
        val first = a.supportFragmentManager.find(FirstLocatedDialogFragment::class.java)!!
        first.dismiss()
        pass(300)
        // Too far, or a cabinet off the route: nothing happens.
        BleObserver.notifyPositionSucceed(1206, -80, 9.0)
        BleObserver.notifyPositionSucceed(1202, -60, 1.0)
        pass(500)
        assertEquals(listOf(201), map(a).allMarkers.filter { it.isLocated }.map { (it.markerView.tag as MapMarker).exhibit_cabinet_id })
        // A close cabinet on another floor brings up the switch prompt, and the first-located
        // dialog does not come back.
        BleObserver.notifyPositionSucceed(1304, -60, 1.0)
        waitFor("switch to 3F") { toggleDialogTitle() == a.getString(R.string.map_toggle_tips_3) }
        assertNull(a.supportFragmentManager.find(FirstLocatedDialogFragment::class.java))
    }

    @Test
    fun outdoorNavigationOpensTheMapAppOrSaysItIsMissing() {
        val a = openMap(1, 0)
        fun pick(i: Int) {
            a.findViewById<View>(R.id.outDoorMap).performClick()
            pass(300)
            // The bottom dialog's view is itself the list of navigation apps, and `i` picks a row.
            val rows = a.supportFragmentManager.find(BottomDialog::class.java)!!.requireView() as RecyclerView
            rows.getChildAt(i).findViewById<View>(R.id.tv).performClick()
            pass(300)
        }
        pick(0)
        // Row 0 without its app installed only shows a toast.
        assertEquals("未安装百度地图客户端", ShadowToast.getTextOfLatestToast())
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        pick(1)
        // Once the package is installed, row 1 starts an intent aimed at that package with the
        // "androidamap" scheme.
        val nav = shadowOf(a).nextStartedActivity
        assertEquals("com.autonavi.minimap", nav.`package`)
        assertEquals("androidamap", nav.data!!.scheme)
    }

    @Test
    fun anExhibitsPositionOpensItsFloorWithItsOneMarker() {
        // Exhibit 8 sits in cabinet 301 on 3F, and exhibit 14 in cabinet 401 on 4F.
        for ((exhibit, floorId, cabinet) in listOf(Triple("8", R.id.floor3F, 301), Triple("14", R.id.floor4F, 401))) {
            val player = open(PlayerActivity::class.java, PlayerActivity.ID to exhibit)
            // The position button becomes clickable only once the exhibit has loaded.
            waitFor("exhibit $exhibit") { player.findViewById<View>(R.id.ivExhibitPosition).isClickable }
            player.findViewById<View>(R.id.ivExhibitPosition).performClick()
            val location = follow(player, LocationActivity::class.java)
            waitFor("its marker") { (location.findViewById<ViewGroup>(R.id.mapContainer).getChildAt(0) as? HDTileView)?.allMarkers?.isNotEmpty() == true }
            assertEquals(listOf(cabinet), cabinets(location))
            assertTrue(location.findViewById<RadioButton>(floorId).isChecked)
        }
    }

    /** The location socket as MapFragment opens it, against a server of the test's own on a port where none listens yet. */
    @Test
    fun theLocationSocketKeepsOneConnectionReadsMessagesHoweverTheyArriveAndEndsItsLoopWithTheStream() {
        // Takes a free port and closes it again, so nothing listens there when the client starts.
        val port = ServerSocket(0).use { it.localPort }
        val binds = CopyOnWriteArrayList<String>()
        val errors = CopyOnWriteArrayList<String>()
        var reader: Thread? = null
        // The client is set up with a host and the free port, and this test observes it only
        // through the callback below.
        val push = PushManager(PushConfig(true, "127.0.0.1", port))
        push.setPushCallback(object : PushCallback() {
            override fun onReceiveMsg(pushBean: LocationPushContent) {}
            override fun bindDevice2ClientId(clientId: String) { binds += clientId }
            override fun onConnectionChange(isConnected: Boolean) {}
            override fun onLogReceived(type: Int, log: String) {
                // Only type-2 logs are counted as errors. The logging thread is kept so its stack
                // can show later whether the read loop is still running.
                if (type != 2) return
                errors += log
                reader = Thread.currentThread()
            }
        })
        val peers = CopyOnWriteArrayList<Socket>()
        try {
            // Sends while the server is away start no further connects.
            repeat(3) { push.send("{}") }
            ServerSocket().use { server ->
                server.reuseAddress = true
                server.bind(InetSocketAddress("127.0.0.1", port))
                // Accepts connections in the background. The loop ends with an exception, caught
                // by `runCatching`, when the server socket closes.
                thread { runCatching { while (true) peers += server.accept() } }
                waitFor("the connection") { peers.isNotEmpty() }
                // After 1.5 s there must still be a single connection, even though three sends
                // were made while the server was away.
                pass(1500)
                assertEquals(1, peers.size)
                // Three messages, the second an error, in one write, and a fourth split over two.
                fun write(s: String) = peers.last().getOutputStream().run { write(s.toByteArray()); flush() }
                // The messages come with no separator between them, and the fourth is cut
                // mid-object. The reader must buffer the partial text until the rest arrives 300
                // ms later.
                write("""{"client_id":"a","type":"bind"}{"type":"sent_msg","send_content":"?"}{"client_id":"b","type":"bind"}{"client_id":""")
                Thread.sleep(300)
                write(""""c","type":"bind"}""")
                waitFor("the binds") { binds.size == 3 }
                // The second message is not a bind, so only a, b and c are reported, in order.
                assertEquals(listOf("a", "b", "c"), binds)
                // The server closes: the loop ends at once, not when the heartbeat finds out.
                peers.last().close()
                // Within 2 s, no frame of a `PushManager` class with "receive" in its class or
                // method name may remain on the reader thread's stack.
                waitFor("the loop ended", 2000) { reader!!.stackTrace.none { it.className.startsWith(PushManager::class.java.name) && "receive" in it.className + it.methodName } }
                // A reset connection is one error, and the heartbeat connects again.
                waitFor("the reconnect") { peers.size == 2 }
                errors.clear()
                // A zero linger time makes `close()` reset the connection instead of ending it
                // normally.
                peers.last().setSoLinger(true, 0)
                peers.last().close()
                waitFor("the reconnect after the reset") { peers.size == 3 }
                // The reset must be logged exactly once before the client connects a third time.
                assertEquals(1, errors.size)
            }
        } finally {
            // Closes the client and every accepted socket, even when an assertion fails.
            push.close()
            peers.forEach { it.close() }
        }
    }

    /** The position service bound as MapFragment binds it, to a server that is slow to take the connection, then joins and splits its replies. */
    @Test
    fun thePositionServiceSendsARequestMadeWhileConnectingAndReadsRepliesHoweverTheyArrive() {
        // The service must really bind so that the returned binder can be cast to `LocalBinder`.
        System.setProperty("robolectric.bindRealServices", "true")
        val app = RuntimeEnvironment.getApplication()
        val got = CopyOnWriteArrayList<String>()
        val listener = object : PositionReceiveListener.OnPositionReceive {
            override fun onReceivePosition(position: PositionLocationBean) { got += "at " + position.mapId }
            override fun onReceiveMapInfo(mapInfo: PositionMapBean) { got += "floors " + mapInfo.maps.size }
        }
        var service: PositionSocketService? = null
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) { service = (binder as PositionSocketService.LocalBinder).service }
            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        PositionReceiveListener.registerPositionReceiveListener(listener)
        // Two connections waiting to be taken fill the server's queue, so the service's connect waits for them.
        ServerSocket(0, 1).use { server ->
            val waiting = List(2) { Socket("127.0.0.1", server.localPort) }
            try {
                PositionSocketService.bindPositionSocketService(app, connection, "127.0.0.1", server.localPort, deviceNum)
                waitFor("bound") { service != null }
                // The request is made while the service's connect is still held up by the full
                // queue.
                service!!.requestMapInfo()
                // Accepts time out after 5 s instead of hanging the test.
                server.soTimeout = 5000
                // The two filler connections are accepted and closed first, so the third accept is
                // the service's connection.
                repeat(2) { server.accept().close() }
                server.accept().use { peer ->
                    peer.soTimeout = 5000
                    // The request made while connecting arrives as the first line once the
                    // connection is taken.
                    assertEquals("getMapidFloorStatus", peer.getInputStream().bufferedReader().readLine())
                    // Replies are encoded in GB2312 before being written.
                    fun write(s: String) = peer.getOutputStream().run { write(s.toByteArray(charset("GB2312"))); flush() }
                    // A type-1 reply carries the floor list, and each type-2 reply carries a fix.
                    // The third reply is split across two writes 300 ms apart.
                    write("""{"type":"1","maps":[{"mapId":"2","floor":2,"status":1}]}{"type":"2","mapId":"3","floor":3,"x":1,"y":2}{"type":"2","ma""")
                    Thread.sleep(300)
                    write("""pId":"4","floor":4,"x":5,"y":6}""")
                    waitFor("the replies") { got.size == 3 }
                    // The replies arrive in order as one map-info event with one floor, then fixes
                    // for maps 3 and 4.
                    assertEquals(listOf("floors 1", "at 3", "at 4"), got)
                }
            } finally {
                // Closes the filler sockets, removes the listener and stops the service, even when
                // an assertion fails.
                waiting.forEach { it.close() }
                PositionReceiveListener.unregisterPositionReceiveListener(listener)
                PositionSocketService.stopService(app, connection)
            }
        }
    }
}
