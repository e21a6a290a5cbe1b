/*
 * Robolectric tests of the screens reached from the Me tab, run against the MuseumServer test
 * backend. Each test starts from freshBackend with INTERNET granted, usually logs in with loginAs,
 * then opens a screen, waits for its list through grid, and taps through to the next screen with
 * tap, follow and opens. The expected titles, dates and ids come from the backend's seeded data,
 * so the assertions change when that data does. Tests that do not log in check that the account
 * entries route through LoginActivity.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.URL_XUZHI
import com.calvonex.smart.sxbwg.m.base.urlPrivate
import com.calvonex.smart.sxbwg.m.base.urlService
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.opens
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.CollectionActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ColletDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MomentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MyCommentActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SettingsActivity
import com.calvonex.smart.sxbwg.m.ui.activity.VisitTrackActivity
import com.calvonex.smart.sxbwg.m.ui.activity.VisitTrackDayActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.tap
import com.google.android.material.tabs.TabLayout
import com.tencent.smtt.sdk.WebView
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Collections and the share card, visit footprint, my comments, guide and tickets, settings. */
@RunWith(AppTestRunner::class)
class MeJobsTest {

    @Before
    fun setUp() {
        freshBackend()
        // This class has no app getter, so the application is fetched here directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    /**
     * The wait is on the adapter's item count, not on laid-out children; pass(300) then gives the
     * rows time to bind before getChildAt reads them.
     */
    private fun grid(a: Activity, count: Int): RecyclerView = a.findViewById<RecyclerView>(R.id.rv).also {
        waitFor("$count items") { it.adapter!!.itemCount == count }
        pass(300)
    }

    @Test
    fun collectionsListExhibitsAndHallsAndOpenTheirPages() {
        loginAs()
        val c = open(CollectionActivity::class.java)
        val rv = grid(c, 2)
        // The first text of each of the first two rows is the item's title, in the backend's
        // order.
        assertEquals(listOf("兽面纹方鼎", "青岚春晓图"), (0..1).map { texts(rv.getChildAt(it))[0] })
        tap(rv, 0)
        val card = follow(c, ColletDetailActivity::class.java)
        // The trailing & makes id 4 match only as a whole value, so an id such as 45 would fail.
        assertTrue(card.findViewById<WebView>(R.id.wv_share).url.contains("/api/exhibit/exhibit_collect_share?p=a&exhibit_id=4&"))
        assertTrue(card.findViewById<View>(R.id.imageView11).isShown)
        // Turning the phone re-creates the card's screen from its saved state.
        val state = Bundle().also { Robolectric.buildActivity(ColletDetailActivity::class.java, card.intent).setup().saveInstanceState(it).pause().stop().destroy() }
        val turned = Robolectric.buildActivity(ColletDetailActivity::class.java, card.intent).setup(state).get()
        assertTrue(turned.findViewById<WebView>(R.id.wv_share).url.contains("exhibit_id=4&"))

        // Tab 1 reloads the same RecyclerView with halls, so rv stays valid without a new grid
        // call.
        c.findViewById<TabLayout>(R.id.tbl_collect).getTabAt(1)!!.select()
        pass(300)
        assertEquals(listOf("青铜礼器厅", "陶瓷艺术厅"), (0..1).map { texts(rv.getChildAt(it))[0] })
        tap(rv, 1)
        // The second hall must open its detail page with ID "3".
        opens(c, ExhibitionDetailActivity::class.java, ExhibitionDetailActivity.ID to "3")

        // The second account has no collections, so the empty layout and its message must appear
        // instead of a list.
        loginAs("lin@example.com", "Lin12345")
        val none = open(CollectionActivity::class.java)
        waitFor("no collections") { none.findViewById<View>(R.id.noDataLayout).isShown }
        assertEquals("还没有收藏的展品哦~", none.findViewById<TextView>(R.id.tv_empty_data).text.toString())
    }

    @Test
    fun footprintShowsTheDatesAndADaysExhibitsWhichOpenTheirPages() {
        loginAs()
        val v = open(VisitTrackActivity::class.java)
        val days = grid(v, 2)
        // Each day row yields two texts: the visit summary, then the date.
        assertEquals(listOf("青岚省历史博物馆 · 参观1件展品", "2024-05-18"), texts(days.getChildAt(0)))
        tap(days, 1)
        val d = follow(v, VisitTrackDayActivity::class.java)
        val exhibits = grid(d, 3)
        // Tapping the second day must send that day's date to the backend and put the same date in
        // the page URL.
        assertEquals("2024-05-02", MuseumServer.lastRequest("users/visit_trajery4_date")!!["date"])
        assertTrue(d.findViewById<WebView>(R.id.web_view).url.contains("/h5/visit.html?uid=1&date=2024-05-02"))
        // A page that finishes blank is reloaded once, not again after every finish.
        val web = d.findViewById<WebView>(R.id.web_view)
        // onPageFinished is called twice by hand; one reload in total shows the guard fires only
        // on the first finish.
        repeat(2) { web.webViewClient.onPageFinished(web, web.url) }
        // The SDK WebView's view is cast to the platform WebView, whose shadow counts reload
        // calls.
        assertEquals(1, shadowOf(web.view as android.webkit.WebView).reloadInvocations)
        // The third exhibit of the day opens the player with ID "9".
        tap(exhibits, 2)
        opens(d, PlayerActivity::class.java, PlayerActivity.ID to "9")
    }

    @Test
    fun myCommentsShowTheUsersOwnComments() {
        loginAs("lin@example.com", "Lin12345")
        val m = open(MyCommentActivity::class.java)
        // The second account has five comment items, and texts collects every text in the list.
        grid(m, 5)
        val shown = texts(m.findViewById(R.id.rv))
        // The list itself is the failure message, so a failing run prints what was shown.
        assertTrue(shown.toString(), shown.containsAll(listOf("林间小鹿", "丝巾颜色很正，送朋友很合适。", "第二场也报上了。", "讲解员很耐心。")))
        // No shown text may start with this prefix, which belongs to a comment this account did
        // not write.
        assertTrue(shown.none { it.startsWith("确实震撼") })
    }

    @Test
    fun meOpensTheVisitGuideAndTicketsAndSendsTheAccountEntriesThroughLogin() {
        // No one is logged in here, so the account entries below must go through LoginActivity.
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rbMe).performClick()
        pass(300)
        main.findViewById<View>(R.id.tvVisitGuide).performClick()
        opens(main, WebActivity::class.java, WebActivity.URL to URL_XUZHI)
        main.findViewById<View>(R.id.tvMyTicket).performClick()
        val tickets = follow(main, WebActivity::class.java)
        // The ticket entry opens a page under construction, titled by WebActivity.
        assertTrue(tickets.url.endsWith("/h5/constructing.html"))
        assertEquals("票务预约", tickets.findViewById<TextView>(R.id.titleTx).text.toString())
        for ((id, target) in listOf(R.id.tvCollection to CollectionActivity::class, R.id.tvFootprint to VisitTrackActivity::class,
                R.id.tvMyComment to MyCommentActivity::class, R.id.tvTakePhoto to MomentActivity::class)) {
            main.findViewById<View>(id).performClick()
            // LoginActivity receives the class name of the screen it is meant to continue to after
            // login.
            opens(main, LoginActivity::class.java, LoginActivity.TARGET to target.java.name)
        }
    }

    @Test
    fun settingsChecksTheVersionCleansTheCacheAndOpensThePages() {
        // Settings is opened without a login; the version entry raises the same update dialog as
        // the automatic check.
        val s = open(SettingsActivity::class.java)
        s.findViewById<View>(R.id.tvVersion).performClick()
        waitFor("the version check") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The title is read from the dialog's decor view texts, which does not depend on how the
        // dialog is built.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).contains("发现新版本 3.0.4"))

        // A file in a subdirectory checks that cleaning removes nested content, not only top-level
        // files.
        val cached = File(s.cacheDir, "img/a.png").apply { parentFile!!.mkdirs(); writeText("x") }
        s.findViewById<View>(R.id.tvClean).performClick()
        pass(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(cached.exists())
        s.findViewById<View>(R.id.tvClean).performClick()
        pass(300)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
        waitFor("cleaned") { ShadowToast.getTextOfLatestToast() == "清除缓存成功" }
        // list() returns null if the directory itself is gone, and that also counts as empty.
        assertEquals(0, s.cacheDir.list()?.size ?: 0)

        // Each footer entry must open WebActivity with its own URL.
        for ((id, url) in listOf(R.id.tvICP to "https://beian.miit.gov.cn/#/home", R.id.tvPrivate to urlPrivate, R.id.tvService to urlService)) {
            s.findViewById<View>(id).performClick()
            opens(s, WebActivity::class.java, WebActivity.URL to url)
        }
    }
}
