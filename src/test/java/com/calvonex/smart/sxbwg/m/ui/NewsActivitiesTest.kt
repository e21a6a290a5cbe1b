/*
 * Checks the news, activity and message screens against MuseumServer: which H5 page each web
 * screen loads, which requests paging and commenting send, and where each message leads. The
 * top-level helpers find the first system WebView under a screen's decor view by depth-first
 * search, then read its last loaded URL through Robolectric's shadow. They also read the latest
 * toast whichever view it used. Screens are reached through taps and followed with follow(). The
 * server is stopped and brought back with freshBackend() to exercise a failed load-more and its
 * retry.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.opens
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.*
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.tap
import com.calvonex.smart.sxbwg.m.text
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The system WebView inside an X5 WebView of [root] (the X5 one falls back to it here). */
fun webOf(root: View): android.webkit.WebView? = when (root) {
    is android.webkit.WebView -> root
    is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { webOf(root.getChildAt(it)) }.firstOrNull()
    else -> null
}

/** The page a screen's web view loaded last. */
fun loaded(a: Activity): String? = shadowOf(webOf(a.window.decorView)!!).lastLoadedUrl

/** The text of the latest toast, plain or with the app's status view. */
fun said(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast()

/** Exhibition news, activities, activity detail, comments and report page, system messages. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewsActivitiesTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Pulls a list by [dy] pixels (down: refresh, up: load more). */
    private fun pull(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = v.width / 2f
        val y = v.height / 2f
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves 10 ms apart from the view's centre: pull(v, -600f) moves the finger 60 pixels
        // up per step to 600 pixels above the centre, then lifts at t + 110.
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0))
    }

    private fun messages(): MsgActivity {
        // Opens MsgActivity directly, skipping the login check that the Me tab applies, and waits
        // for its four date groups.
        val msgs = open(MsgActivity::class.java)
        waitFor("messages") { msgs.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 4 }
        return msgs
    }

    /** Taps the message of date group [row] in the messages screen. */
    private fun tapMessage(msgs: MsgActivity, row: Int) {
        // Each date group row holds its own nested rv of messages; tap() at position 0 opens that
        // group's first message.
        val group = msgs.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(row)!!.itemView
        tap(group.findViewById(R.id.rv), 0)
    }

    @Test
    fun newsTabsOpenSharablePagesAndThePagedTabsRefreshAndLoadMore() {
        val news = open(EducateMainActivity::class.java)
        val latest = news.findViewById<RecyclerView>(R.id.rw_lastest)
        waitFor("latest exhibitions") { latest.adapter?.itemCount == 3 }
        // Row 1 of the latest list opens news item 2 in WebActivity.
        tap(latest, 1)
        val page = follow(news, WebActivity::class.java)
        assertEquals(BASE_URL_H5 + "h5/news/2.html", loaded(page))
        page.findViewById<View>(R.id.rightBtn).performClick()
        pass()
        // The right button's share board is shown as an alert dialog.
        assertNotNull("the share board", ShadowAlertDialog.getLatestAlertDialog())

        val pager = news.findViewById<ViewPager>(R.id.pager_new)
        // Each triple is the tab index, the list request path of that tab and the H5 path of its
        // first item.
        for ((tab, path, firstPage) in listOf(Triple(1, "info/get_past_info_list", "news/4"), Triple(2, "info/get_network_museum_list", "online/9"))) {
            pager.currentItem = tab
            pass()
            // fragments[tab] is the fragment behind that pager page; its view holds both the list
            // and the refresh layout.
            val root = news.fragments[tab].requireView()
            val list = root.findViewById<RecyclerView>(R.id.rw_news)
            waitFor("page 1 of tab $tab") { list.adapter?.itemCount == 4 }
            // A load-more that fails asks for the same page the next time.
            MuseumServer.stop()
            pull(root.findViewById(R.id.frush_news), -600f)
            // ll_ac_main becoming visible marks the failed load-more.
            waitFor("load-more failed on tab $tab") { root.findViewById<View>(R.id.ll_ac_main).visibility == View.VISIBLE }
            freshBackend()
            pull(root.findViewById(R.id.frush_news), -600f)
            // Page 2 adds one row to the four of page 1, and the request asks for page 2 again,
            // the page that failed.
            waitFor("page 2 of tab $tab") { list.adapter!!.itemCount == 5 }
            assertEquals("2", MuseumServer.lastRequest(path)!!["page"])
            // A downward pull refreshes back to page 1, replacing the five rows with four.
            pull(root.findViewById(R.id.frush_news), 600f)
            waitFor("refresh of tab $tab") { list.adapter!!.itemCount == 4 }
            assertEquals("1", MuseumServer.lastRequest(path)!!["page"])
            tap(list, 0)
            assertEquals(BASE_URL_H5 + "h5/$firstPage.html", loaded(follow(news, WebActivity::class.java)))
        }
    }

    @Test
    fun activitiesOpenTheirPageAndItsSignUpPage() {
        val social = open(SocialActivity::class.java)
        val list = social.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("activities") { list.adapter?.itemCount == 3 }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // The activity with id aid sits at row aid - 1 of the list.
        for ((aid, title) in listOf(1 to "小小考古家：陶片拼对体验", 3 to "夜游博物馆：灯影里的民俗")) {
            tap(list, aid - 1)
            val page = follow(social, WebNewReportActivity::class.java)
            assertEquals(BASE_URL_H5 + "h5/activity/$aid.html", loaded(page))
            page.findViewById<View>(R.id.rightBtn).performClick()
            // Item 0 of the share dialog shares the page, and the shared UMWeb must carry the
            // activity's title.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            assertEquals(title, (ShareAction.lastShared as UMWeb).title)
            // The report button leads to the activity's sign-up page, aid/sign.html.
            page.findViewById<View>(R.id.btn_web_report).performClick()
            assertEquals(BASE_URL_H5 + "h5/activity/$aid/sign.html", loaded(follow(page, WebActivity::class.java)))
        }
    }

    @Test
    fun activityDetailShowsItsPageAndTopFiveCommentsThenAll() {
        // Group 3 of the messages opens BenifitDetailActivity for activity 1.
        val detail = follow(messages().also { tapMessage(it, 3) }, BenifitDetailActivity::class.java)
        val comments = detail.findViewById<RecyclerView>(R.id.rw_comment)
        // The detail shows five comments, and the full list in MoreCommentActivity has six.
        waitFor("comments") { comments.adapter?.itemCount == 5 }
        assertEquals("消息", text(detail, R.id.titleTx))
        assertEquals(BASE_URL_H5 + "h5/activity/1.html", loaded(detail))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_report_msg).visibility)
        assertTrue(texts(comments).contains("适合五岁的孩子。"))
        detail.findViewById<View>(R.id.tv_more_msg).performClick()
        val more = follow(detail, MoreCommentActivity::class.java)
        waitFor("all comments") { more.findViewById<RecyclerView>(R.id.rw_more_comment).adapter?.itemCount == 6 }
    }

    @Test
    fun commentNeedsLoginKeepsTheLimitAndCarriesTheActivityFromBothWaysIn() {
        val detail = follow(messages().also { tapMessage(it, 3) }, BenifitDetailActivity::class.java)
        detail.findViewById<View>(R.id.iv_comment_common).performClick()
        // nextStartedActivity takes the started login screen off the queue, so the later follow
        // calls only see what starts afterwards.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        loginAs("lin@example.com", "Lin12345")

        // Opens LeaveMsgActivity from the given screen's button, types the text and taps send. It
        // returns the screen so that a refused text can be edited in place.
        fun write(from: Activity, button: Int, text: String): LeaveMsgActivity {
            from.findViewById<View>(button).performClick()
            val leave = follow(from, LeaveMsgActivity::class.java)
            leave.findViewById<EditText>(R.id.et_leaveMsg).setText(text)
            leave.findViewById<View>(R.id.tv_send_leaveMsg).performClick()
            return leave
        }
        // 201 characters, one over the limit, are refused by the screen itself: the toast shows
        // and no activity/comment request reaches the server.
        val tooLong = write(detail, R.id.iv_comment_common, "陶".repeat(201))
        pass()
        assertEquals("评论内容限制在200字以内", said())
        assertNull(MuseumServer.lastRequest("activity/comment"))
        // The same screen, edited to a valid text, sends and closes.
        tooLong.findViewById<EditText>(R.id.et_leaveMsg).setText("陶片拼对很有趣")
        tooLong.findViewById<View>(R.id.tv_send_leaveMsg).performClick()
        waitFor("sent") { tooLong.isFinishing }
        assertEquals("提交成功\n等待后台审核", said())

        detail.findViewById<View>(R.id.tv_more_msg).performClick()
        val more = follow(detail, MoreCommentActivity::class.java)
        // The all-comments screen's button writes to the same activity, so its request carries aid
        // 1.
        val again = write(more, R.id.btn_comment_public, "还想再来")
        waitFor("sent from all comments") { again.isFinishing }
        assertEquals("1", MuseumServer.lastRequest("activity/comment")!!["aid"])
        val held = MuseumServer.userState("lin@example.com")!!["comments"] as List<*>
        assertTrue(held.containsAll(listOf("activity:1:pending:陶片拼对很有趣", "activity:1:pending:还想再来")))
    }

    @Test
    fun reportPageTitleBodyAndThirdPartyButton() {
        // Group 2 opens WebReportActivity for activity 2, whose report button hides once the
        // activity info is back.
        val report = follow(messages().also { tapMessage(it, 2) }, WebReportActivity::class.java)
        waitFor("activity info") { report.findViewById<View>(R.id.btn_web_report).visibility == View.GONE }
        assertEquals("消息", text(report, R.id.titleTx))
        assertEquals(BASE_URL_H5 + "h5/activity/2.html", loaded(report))

        // Opened straight with URL and AID 3, the screen takes its title from the server, and its
        // button leads to the live page.
        val byServer = open(WebReportActivity::class.java, WebReportActivity.URL to BASE_URL_H5 + "h5/activity/3.html", WebReportActivity.AID to 3)
        waitFor("server title") { text(byServer, R.id.titleTx) == "夜场活动" }
        byServer.findViewById<View>(R.id.btn_web_report).performClick()
        assertEquals(BASE_URL_H5 + "h5/activity/3/live.html", loaded(follow(byServer, WebActivity::class.java)))
    }

    @Test
    fun messagesNeedLoginAreGroupedByDateAndOpenWhatTheirFieldsSay() {
        val main = open(MainActivity::class.java, settleMs = 1000)
        // The Me tab's message entry needs login first, and the login screen carries MsgActivity
        // as TARGET.
        main.findViewById<View>(R.id.rbMe).performClick()
        pass()
        main.findViewById<View>(R.id.tvMsg).performClick()
        opens(main, LoginActivity::class.java, LoginActivity.TARGET to MsgActivity::class.java.name)
        loginAs()
        main.findViewById<View>(R.id.tvMsg).performClick()
        val msgs = follow(main, MsgActivity::class.java)
        waitFor("messages") { msgs.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount == 4 }
        // texts flattens the nested rows, so each group gives its date and then its message title.
        val shown = texts(msgs.findViewById(R.id.rv))
        assertEquals(listOf("2024-09-25", "国庆假期开放时间调整", "2024-09-10", "夜游博物馆直播预告"), shown.take(4))

        // Row by row: an H5 notice, a live page, a report page, and the detail screen of activity
        // 1, which gets an aid extra instead of a URL.
        val expected = listOf(WebActivity::class.java to "h5/notice/1.html", WebActivity::class.java to "h5/activity/3/live.html",
                WebReportActivity::class.java to "h5/activity/2.html", BenifitDetailActivity::class.java to null)
        for ((row, want) in expected.withIndex()) {
            tapMessage(msgs, row)
            val intent = shadowOf(msgs).nextStartedActivity
            assertEquals(want.first.name, intent.component!!.className)
            // getIntExtra returns the default 0 when no aid is present, so a missing aid fails the
            // check.
            if (want.second != null) assertEquals(BASE_URL_H5 + want.second, intent.getStringExtra(WebActivity.URL))
            else assertEquals(1, intent.getIntExtra("aid", 0))
        }
    }
}
