/*
 * Robolectric tests that drive the main screen's guide tab, its route dialog and the
 * interest-route questions against the local museum backend, which `freshBackend()` restores
 * before each test. A test first calls `guide()`, which waits until the route labels show backend
 * data. It then calls `routeDialog()` to open the dialog, and `routePager()` to wait for the
 * dialog's tabs and pick one. `answer()` taps question options, and `titles()` reads the route
 * list's adapter. Assertions check the intents that were started (through `opens`) and the
 * requests the backend logged. `find`, `routePager` and `answer` are top-level, so other test
 * classes in the package reuse them.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.RecommendRouteAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.RecommendRouteQuestionFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.RouteFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.map2.MapActivity
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.opens
import com.zhy.view.flowlayout.TagFlowLayout
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder

/** Finds a fragment of class [c] anywhere under this manager. */
fun <T : Fragment> FragmentManager.find(c: Class<T>): T? =
        fragments.asSequence().mapNotNull { if (c.isInstance(it)) c.cast(it) else it.childFragmentManager.find(c) }.firstOrNull()

/** The route dialog's pager once its tabs have loaded; [tab] taps that tab first. */
fun routePager(dialog: RouteFragment, tab: Int = -1): ViewPager {
    // The pager only gets an adapter once the tab data has arrived, so the check goes through
    // `view?` because the dialog may not have built its view yet.
    waitFor("route tabs") { dialog.view?.findViewById<ViewPager>(R.id.pagerView)?.adapter != null }
    // The tab strip's first child holds one view per tab, so `tab` indexes tabs directly; for
    // example, 3 taps the fourth tab, which is the interest route in these tests. The default of
    // -1 leaves the current tab selected.
    if (tab >= 0) ((dialog.requireView().findViewById<ViewGroup>(R.id.slidingTabs).getChildAt(0) as ViewGroup).getChildAt(tab)).performClick()
    return dialog.requireView().findViewById(R.id.pagerView)
}

/** The exhibit titles of a route list, as its adapter holds them. */
fun titles(list: RecyclerView) = (list.adapter as RecommendRouteAdapter).data.map { it.title }

/** Answers the interest questions with the options at [picks] (an index per question, -1 skips one) and confirms. */
fun answer(q: RecommendRouteQuestionFragment, vararg picks: Int) {
    val rv = q.requireView().findViewById<RecyclerView>(R.id.rvQuestion)
    // Polls until the list holds more rows than there are picks; for example, three picks wait for
    // at least four rows.
    waitFor("questions") { rv.childCount > picks.size }
    // Rows without a `TagFlowLayout` are dropped, so `flows[i]` is the option group of the i-th
    // question row.
    val flows = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TagFlowLayout>(R.id.flowLayout) }
    // A pick of -1 clicks nothing, so the confirm on the next line goes out with that question
    // unanswered.
    picks.forEachIndexed { i, p -> if (p >= 0) flows[i].getChildAt(p).performClick() }
    q.requireView().findViewById<View>(R.id.btnConfirm).performClick()
}

/** The guide tab's featured routes, the panorama, the route dialog and the interest route. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GuideRoutesTest {

    @Before
    fun setUp() {
        // Starts every test from the backend's stock data and an empty request log, which the
        // request counts below rely on.
        freshBackend()
        // Grants the three permissions up front, so the app's runtime permission checks already
        // find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun guide(): MainActivity = open(MainActivity::class.java).also { main ->
        main.findViewById<View>(R.id.tipView2).performClick()
        // The third route's time label only changes to this text once the route list has loaded,
        // so its value marks the guide as ready.
        waitFor("route labels") { main.findViewById<TextView>(R.id.tvGuideTime3).text.toString() == "60分钟" }
    }

    private fun routeDialog(main: MainActivity): RouteFragment {
        main.findViewById<View>(R.id.ivGuideLook).performClick()
        // Gives the dialog transaction time to commit before the fragment tree is searched; `!!`
        // fails the test if no `RouteFragment` appeared.
        pass(300)
        return main.supportFragmentManager.find(RouteFragment::class.java)!!
    }

    private fun swipeLeft(view: View) {
        val t = SystemClock.uptimeMillis()
        // Sends a down at x 400 and an up at x 250 on the same row, 100 ms later: a 150-pixel
        // fling to the left that moves the guide to its next route.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250f, 300f, 0))
    }

    @Test
    fun featuredRoutesShowTheirCountAndTimeAndThePanoramaOpensOnlyForAnHttpAddress() {
        val main = guide()
        val labels = listOf(R.id.tvGuideExhibitNum1, R.id.tvGuideExhibitNum2, R.id.tvGuideExhibitNum3, R.id.tvGuideTime1, R.id.tvGuideTime2, R.id.tvGuideTime3)
        // Each featured route shows its exhibit count and its length in minutes, as the stub data
        // gives them.
        assertEquals(listOf("8", "6", "6", "80分钟", "60分钟", "60分钟"), labels.map { main.findViewById<TextView>(it).text.toString() })
        main.findViewById<View>(R.id.tv2VR).performClick()
        // `opens` returns the intent that was started, so the panorama page's address can be read
        // from its extras.
        assertTrue(opens(main, WebActivity::class.java).getStringExtra(WebActivity.URL)!!.endsWith("/h5/quanjing.html"))

        // A panorama address that is not http hides the entry.
        val data = File.createTempFile("data", ".json").apply {
            // Copies the stub data with the panorama address blanked; the path is relative to the
            // test's working directory.
            writeText(File("stubs/museumserver/data.json").readText().replace("\"quanjing\": \"/h5/quanjing.html\"", "\"quanjing\": \"\""))
            deleteOnExit()
        }
        // The backend reads its data from this property after `reset()`. The `finally` block
        // clears the property and resets again, so later tests get the stock data.
        System.setProperty("museum.data", data.path)
        try {
            MuseumServer.reset()
            val again = guide()
            // Both the panorama icon and its label must be hidden.
            waitFor("panorama hidden") { again.findViewById<View>(R.id.iv2VR).visibility == View.GONE }
            assertEquals(View.GONE, again.findViewById<View>(R.id.tv2VR).visibility)
        } finally {
            System.clearProperty("museum.data")
            MuseumServer.reset()
        }
    }

    @Test
    fun routeDialogOpensOnTheCurrentPageAndLeadsToExhibitGraphAndMap() {
        val main = guide()
        swipeLeft(main.findViewById(R.id.rootFragmentGuide))
        val dialog = routeDialog(main)
        // Showing the shown dialog again puts it back once.
        dialog.show(dialog.parentFragmentManager)
        // The swipe above left the guide on its second route, so the dialog is expected to open on
        // tab index 1.
        val pager = routePager(dialog)
        assertEquals(listOf("精华之旅", "青铜探秘", "亲子研学", "兴趣推荐路线"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(1, pager.currentItem)
        // `FragmentPagerAdapter` tags each page it adds as "android:switcher:<pager
        // id>:<position>", which is how the built page for position 1 is found.
        val routePage = dialog.childFragmentManager.findFragmentByTag("android:switcher:${R.id.pagerView}:1")!!
        // Asked again for a built page, the adapter hands back that page's route fragment.
        assertSame(routePage, (pager.adapter as FragmentPagerAdapter).getItem(1))
        val page = routePage.requireView()
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        // The route's exhibits come from the backend, so the list is empty until they arrive.
        waitFor("route 2 exhibits") { titles(list).isNotEmpty() }
        assertEquals(listOf("磨制石斧", "兽面纹方鼎", "凤鸟纹铜尊", "错金铭文铜戈", "青铜编钟", "鎏金银壶"), titles(list))
        pass(300)

        // Tapping the second row's image opens the player for that row's exhibit id, "2".
        list.getChildAt(1).findViewById<View>(R.id.img).performClick()
        assertEquals("2", opens(main, PlayerActivity::class.java).getStringExtra(PlayerActivity.ID))
        list.getChildAt(0).findViewById<View>(R.id.bgToMap).performClick()
        val graph = opens(main, WebActivity::class.java).getStringExtra(WebActivity.URL)!!
        // The graph address holds the route's exhibit list, URL-encoded. The last exhibit's name
        // appears even though the first row was tapped, so the whole route is sent.
        assertTrue(graph, graph.startsWith(BASE_URL_TUPU + "relation/atalas/road?exhibitionList=") && URLDecoder.decode(graph, "UTF-8").contains("鎏金银壶"))

        // Making the route opens the map for road 2 with type 1, and the route dialog must be gone
        // afterwards.
        page.findViewById<View>(R.id.makeRoute).performClick()
        pass(300)
        val map = opens(main, MapActivity::class.java)
        assertEquals(2, map.getIntExtra(MapActivity.ROADID, -1))
        assertEquals(1, map.getIntExtra(MapActivity.ROADTYPE, -1))
        assertNull(main.supportFragmentManager.find(RouteFragment::class.java))
    }

    @Test
    fun interestRouteNeedsEveryAnswerAndIsKeptForTheNextVisit() {
        val main = guide()
        routePager(routeDialog(main), 3)
        val q = main.supportFragmentManager.find(RecommendRouteQuestionFragment::class.java)!!
        // With the second question skipped, confirming only shows a toast, and no route request
        // reaches the backend.
        answer(q, 0, -1, 0)
        assertEquals("请先回答问题", ShadowToast.getTextOfLatestToast())
        assertNull(MuseumServer.lastRequest("get_road_by_problem"))

        // Only the second question is picked here, yet the request below carries all three
        // answers. The picks from the first call stay selected.
        answer(q, -1, 0, -1)
        val list = q.requireView().findViewById<RecyclerView>(R.id.recycleView)
        waitFor("interest route") { texts(list).contains("时长40分钟") }
        assertEquals("1_11,3_31,2_21", MuseumServer.lastRequest("get_road_by_problem")!!["answer_arr"])
        assertEquals(listOf("兽面纹方鼎", "凤鸟纹铜尊", "错金铭文铜戈", "青铜编钟"), titles(list))
        list.getChildAt(0).findViewById<View>(R.id.bgToMap).performClick()
        assertTrue(opens(main, WebActivity::class.java).getStringExtra(WebActivity.URL)!!.contains("relation/atalas/road?exhibitionList="))
        // Pressing go twice must start the map both times, with road 999 and the interest route's
        // exhibit ids as a comma-terminated string.
        repeat(2) {
            q.requireView().findViewById<View>(R.id.btnGoRoute).performClick()
            val go = opens(main, MapActivity::class.java)
            assertEquals(999, go.getIntExtra(MapActivity.ROADID, -1))
            assertEquals("4,5,6,7,", go.getStringExtra(MapActivity.EXHIBITS))
        }

        // The next visit shows the kept route without asking again; "again" asks again.
        pass(300)
        // The number of question fetches so far, used as the baseline for showing that a later
        // visit fetches none.
        val questionsAsked = MuseumServer.requests().count { it["path"] == "/api/road_problem" }
        // Starting the map closed the route dialog along with its question page, so the dialog is
        // opened again to reach a new question fragment.
        val next = main.supportFragmentManager.find(RecommendRouteQuestionFragment::class.java).let {
            assertNull(it)
            routePager(routeDialog(main), 3)
            main.supportFragmentManager.find(RecommendRouteQuestionFragment::class.java)!!
        }
        val kept = next.requireView().findViewById<RecyclerView>(R.id.recycleView)
        waitFor("kept route") { texts(kept).contains("时长40分钟") }
        assertEquals(questionsAsked, MuseumServer.requests().count { it["path"] == "/api/road_problem" })
        next.requireView().findViewById<View>(R.id.btnWriteAgain).performClick()
        // Asking again fetches the questions anew, shows the question list again and hides the
        // kept route list.
        waitFor("questions again") { MuseumServer.requests().count { it["path"] == "/api/road_problem" } > questionsAsked }
        assertEquals(View.VISIBLE, next.requireView().findViewById<View>(R.id.rvQuestion).visibility)
        assertEquals(View.GONE, kept.visibility)
    }
}
