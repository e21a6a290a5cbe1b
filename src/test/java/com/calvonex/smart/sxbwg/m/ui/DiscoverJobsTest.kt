/*
 * Drives MainActivity's Discover tab under Robolectric against MuseumServer. It checks that the
 * home feed recovers from an offline start, and that its lists, section headers and buttons start
 * the expected screens with the expected extras. Before each test, setUp calls freshBackend,
 * clears isFirstStart and grants permissions. discover() then opens MainActivity, switches to the
 * Discover tab and waits for recommendRv to fill, and tap() clicks a row of a list. The fixed
 * counts, ids and titles in the assertions are the data the backend serves after freshBackend.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.isFirstStart
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.EducateMainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.HotActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.QingTongListActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SearchActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SocialActivity
import com.calvonex.smart.sxbwg.m.ui.activity.TalkActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCActivity
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.rows
import com.calvonex.smart.sxbwg.m.opens
import hd.smart.banner.Banner
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Discover tab (HomeFragment), the screens it opens and its other buttons. */
@RunWith(AppTestRunner::class)
class DiscoverJobsTest {

    @Before
    fun setUp() {
        freshBackend()
        pass(1)
        isFirstStart = false
        // The permissions are granted on the shadow application, so the screens under test see
        // them as already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Every test except the offline one starts here, so the later taps can rely on the home feed
     * having at least one recommended row.
     */
    private fun discover(): MainActivity = open(MainActivity::class.java).also {
        it.findViewById<RadioButton>(R.id.rbFind).performClick()
        waitFor("the home feed") { rows(it, R.id.recommendRv) > 0 }
    }

    private fun tap(a: Activity, id: Int, pos: Int) {
        val rv = a.findViewById<RecyclerView>(id)
        // findViewByPosition only returns rows that are laid out, so the list is scrolled to the
        // target first and given time to lay out. If the row is still missing, the !! fails the
        // test at this tap.
        rv.scrollToPosition(pos)
        pass(100)
        rv.layoutManager!!.findViewByPosition(pos)!!.performClick()
    }

    @Test
    fun homeFeedShowsRetryWhenOfflineAndLoadsOnRetry() {
        // The current network info is kept before it is cleared, so it can be put back for the
        // retry. Clearing it and stopping MuseumServer makes both the connectivity check and the
        // requests fail.
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        val online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        MuseumServer.stop()
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rbFind).performClick()
        // The offline case is recognised by the toast's text, not by which panel is visible. The
        // panels are asserted separately below.
        waitFor("the error message") { ShadowToast.getLatestToast()?.view?.let { "网络连接异常，请检查您的网络状态" in texts(it) } == true }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.retryPanel).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.dataPanel).visibility)

        // The backend and network are both restored before retryTx is clicked, so the retry is the
        // only thing that loads the feed.
        freshBackend()
        cm.setActiveNetworkInfo(online)
        main.findViewById<View>(R.id.retryTx).performClick()
        waitFor("the home feed") { rows(main, R.id.recommendRv) > 0 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.retryPanel).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.dataPanel).visibility)
        // After the retry the three lists hold 6 recommended exhibits, 6 halls and 5 bronze-hall
        // rows.
        assertEquals(listOf(6, 6, 5), listOf(R.id.recommendRv, R.id.exhibitionRv, R.id.qingtongRv).map { rows(main, it) })

        // The Banner's first child is a ViewPager2, and that pager's first child is its internal
        // RecyclerView. page() looks the current item up again on each call, because the page may
        // not be laid out when the banner first shows.
        val pager = main.findViewById<Banner<*, *>>(R.id.banner).getChildAt(0) as ViewPager2
        val page = { (pager.getChildAt(0) as RecyclerView).layoutManager!!.findViewByPosition(pager.currentItem) }
        waitFor("the banner") { page() != null }
        page()!!.performClick()
        // A banner tap is expected to open WebActivity with SHARE set to true and a URL ending in
        // the first news page.
        val web = opens(main, WebActivity::class.java, WebActivity.SHARE to true)
        assertTrue(web.getStringExtra(WebActivity.URL)!!.endsWith("/h5/news/1.html"))
    }

    @Test
    fun recommendedExhibitsAndHallsOpenTheirPagesAndMore() {
        val main = discover()
        // Row 0 of the recommended list is exhibit 4, and row 1 of the hall list is hall 3 with
        // its title passed along.
        tap(main, R.id.recommendRv, 0)
        opens(main, PlayerActivity::class.java, PlayerActivity.ID to "4")
        tap(main, R.id.exhibitionRv, 1)
        opens(main, ExhibitionDetailActivity::class.java, ExhibitionDetailActivity.ID to "3", ExhibitionDetailActivity.TITLE to "陶瓷艺术厅")

        main.findViewById<View>(R.id.exhibitionHd).performClick()
        val halls = follow(main, HotActivity::class.java)
        waitFor("the halls") { rows(halls, R.id.recyclerView) == 6 }
        // The full hall list from the exhibition header holds 6 halls, shown in a two-column grid.
        // Its first cell is hall 2.
        assertEquals(2, (halls.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        tap(halls, R.id.recyclerView, 0)
        opens(halls, ExhibitionDetailActivity::class.java, ExhibitionDetailActivity.ID to "2", ExhibitionDetailActivity.TITLE to "青铜礼器厅")

        main.findViewById<View>(R.id.recommendHd).performClick()
        val exhibits = follow(main, HotActivity::class.java)
        // The recommended header opens the same HotActivity, this time with 18 exhibits. Row 1 is
        // exhibit 9.
        waitFor("the exhibits") { rows(exhibits, R.id.recyclerView) == 18 }
        tap(exhibits, R.id.recyclerView, 1)
        opens(exhibits, PlayerActivity::class.java, PlayerActivity.ID to "9")
    }

    @Test
    fun bronzeHallHeaderItemsAndMore() {
        val main = discover()
        tap(main, R.id.qingtongRv, 0)
        // Row 0 of the bronze strip is the hall itself and opens its web page titled with the hall
        // name, while row 4 is an exhibit.
        assertTrue(opens(main, WebActivity::class.java, WebActivity.TITLE to "青铜礼器厅").getStringExtra(WebActivity.URL)!!.endsWith("/h5/hall/2.html"))
        tap(main, R.id.qingtongRv, 4)
        opens(main, PlayerActivity::class.java, PlayerActivity.ID to "7")

        main.findViewById<View>(R.id.qingtongMore).performClick()
        val list = follow(main, QingTongListActivity::class.java)
        waitFor("the bronze list") { rows(list, R.id.recyclerView) == 4 }
        // The bronze list asks the backend for the exhibits of room 2, and that request's
        // exhibit_room_id is checked directly.
        assertEquals("2", MuseumServer.lastRequest("exhibit/exhibit_list_by_exhibit_room")!!["exhibit_room_id"])
        tap(list, R.id.recyclerView, 1)
        opens(list, PlayerActivity::class.java, PlayerActivity.ID to "5")
    }

    @Test
    fun eachOtherButtonOpensItsScreen() {
        val main = discover()
        // Each button is paired with the screen it should start. The pairs are clicked in order on
        // the same MainActivity, each checked before the next click.
        for ((id, cls) in listOf(R.id.bgHomeGoTalk to TalkActivity::class.java, R.id.photoBtn to SearchActivity::class.java,
                R.id.zhinanBtn to SocialActivity::class.java, R.id.newsBtn to WenCActivity::class.java,
                R.id.activityBtn to EducateMainActivity::class.java)) {
            main.findViewById<View>(id).performClick()
            opens(main, cls)
        }
        main.findViewById<View>(R.id.btnTotalMap).performClick()
        // The map and AR buttons both open WebActivity, told apart by title and by URL suffix.
        assertTrue(opens(main, WebActivity::class.java, WebActivity.TITLE to "知识图谱").getStringExtra(WebActivity.URL)!!.endsWith("/relation/atalas/total"))
        main.findViewById<View>(R.id.arBtn).performClick()
        assertTrue(opens(main, WebActivity::class.java, WebActivity.TITLE to "AR导览").getStringExtra(WebActivity.URL)!!.endsWith("/h5/constructing.html"))
    }
}
