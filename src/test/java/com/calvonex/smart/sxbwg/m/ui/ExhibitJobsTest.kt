/*
 * Exercises hall detail, a hall's exhibit strips, the exhibit player, the audio guide and the
 * graph-only relic page under Robolectric against MuseumServer. setUp gives each test a fresh
 * backend. hall() and exhibit() open a screen and wait until its title or name text is filled, so
 * the assertions after them see loaded data. opensPage clicks a view and checks the URL suffix of
 * the WebActivity it starts, and shows() reads like and collect status from a TextView's left
 * icon. Tests that need a user call loginAs, then read MuseumServer's per-user state to confirm
 * what the app sent.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.frame.player.library.PlayerX
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.ExhibitDetailRelativeExhibitAdapter
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.AudioActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitListActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LocationActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerTuPuActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SplashActivity
import com.calvonex.smart.sxbwg.m.ui.activity.TalkActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCDetailActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPageFragment
import com.calvonex.smart.sxbwg.m.ui.manager.GalleryLayoutManager
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.text
import com.calvonex.smart.sxbwg.m.rows
import com.calvonex.smart.sxbwg.m.row
import com.calvonex.smart.sxbwg.m.widgets.LoadingDialog
import com.calvonex.smart.sxbwg.m.click
import com.calvonex.smart.sxbwg.m.opens
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Halls and exhibits. */
@RunWith(AppTestRunner::class)
class ExhibitJobsTest {

    /**
     * This getter fetches the application on each access rather than holding it in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshBackend()
        pass(1)
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
    }

    /**
     * Unlike the Discover tests, this tap does not scroll first, so pos must already be laid out.
     * It defaults to the first row.
     */
    private fun tap(a: Activity, id: Int, pos: Int = 0) = a.findViewById<RecyclerView>(id).layoutManager!!.findViewByPosition(pos)!!.performClick()


    private fun opensPage(a: Activity, id: Int, urlEnd: String) {
        click(a, id)
        val url = opens(a, WebActivity::class.java).getStringExtra(WebActivity.URL)!!
        // The URL is passed as the assertion message, so a failure prints the URL that was
        // actually opened.
        assertTrue(url, url.endsWith(urlEnd))
    }

    /**
     * A hall counts as loaded once tvExhibitionTitle shows the title that was passed in.
     */
    private fun hall(id: String, title: String) = open(ExhibitionDetailActivity::class.java, ExhibitionDetailActivity.ID to id,
            ExhibitionDetailActivity.TITLE to title).also { h -> waitFor("the hall") { text(h, R.id.tvExhibitionTitle) == title } }

    private fun exhibit(vararg extras: Pair<String, Any>) = open(PlayerActivity::class.java, *extras).also { p ->
        waitFor("the exhibit") { text(p, R.id.name).isNotEmpty() }
    }

    /**
     * compoundDrawables[0] is the left drawable. Drawables inflated from the same resource share a
     * constant state, so equal states mean the icon came from res. A TextView without a left
     * drawable makes this throw.
     */
    private fun shows(v: TextView, res: Int) = v.compoundDrawables[0].constantState == v.resources.getDrawable(res, null).constantState

    @Test
    fun hallDetailShowsItsPageAnd360AndMore() {
        val h = hall("2", "青铜礼器厅")
        // Once the hall has loaded, no LoadingDialog may still be showing.
        assertTrue("no loading dialog left", ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing })
        assertTrue(text(h, R.id.tvExhibitionContent).startsWith("汇集商周至战国的青铜礼器"))
        assertEquals(4, rows(h, R.id.recyclerView))
        row(h.findViewById(R.id.recyclerView), 1).performClick()
        opens(h, PlayerActivity::class.java, PlayerActivity.ID to "5")
        opensPage(h, R.id.tvActivity2, "/h5/quanjing/2.html")
        click(h, R.id.moreTx)
        opens(h, ExhibitListActivity::class.java, ExhibitListActivity.ID to "2", ExhibitListActivity.TITLE to "青铜礼器厅")
        // Hall 3 has no 360 page, so its tvActivity2 is left unclickable.
        assertFalse(hall("3", "陶瓷艺术厅").findViewById<View>(R.id.tvActivity2).isClickable)
    }

    @Test
    fun hallExhibitStripsStaySyncedAndOpenTheSelectedExhibit() {
        val l = open(ExhibitListActivity::class.java, ExhibitListActivity.ID to "2", ExhibitListActivity.TITLE to "青铜礼器厅")
        // The hall list keeps two GalleryLayoutManager strips: a small index strip and a large
        // one. Both must start on position 0 before the name is read.
        val index = l.findViewById<RecyclerView>(R.id.indexRecyclerView).layoutManager as GalleryLayoutManager
        val big = l.findViewById<RecyclerView>(R.id.recyleViewP).layoutManager as GalleryLayoutManager
        waitFor("the strips") { index.currentSelectedPosition == 0 && big.currentSelectedPosition == 0 }
        assertEquals("兽面纹方鼎", text(l, R.id.nameTx))
        // Tapping the third index item must move both strips to position 2 and change nameTx to
        // that exhibit. imageView19 then plays exhibit 6.
        tap(l, R.id.indexRecyclerView, 2)
        waitFor("both strips on the third") { big.currentSelectedPosition == 2 && index.currentSelectedPosition == 2 }
        assertEquals("错金铭文铜戈", text(l, R.id.nameTx))
        click(l, R.id.imageView19)
        opens(l, PlayerActivity::class.java, PlayerActivity.ID to "6")

        // Dragging the indicator moves the big list along with it, and both settle on one exhibit.
        val strip = l.findViewById<RecyclerView>(R.id.indexRecyclerView)
        val bigStrip = l.findViewById<RecyclerView>(R.id.recyleViewP)
        val before = bigStrip.computeHorizontalScrollOffset()
        val t = SystemClock.uptimeMillis()
        // All events share downTime t, and each event's time steps 16 ms per index. y stays at the
        // strip's vertical middle, so only x changes across the gesture.
        fun touch(action: Int, x: Float, i: Int) = strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, x, strip.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, strip.width / 2f, 0)
        // Six moves of 12 px to the right total 72 px. Dragging right pulls earlier items into
        // view, so the big strip's scroll offset must shrink while the finger is still down.
        for (i in 1..6) touch(MotionEvent.ACTION_MOVE, strip.width / 2f + i * 12, i)
        assertTrue("the big list follows the drag", bigStrip.computeHorizontalScrollOffset() < before)
        touch(MotionEvent.ACTION_UP, strip.width / 2f + 72, 7)
        // After release the strips may settle on either earlier position, but they must agree with
        // each other.
        waitFor("both strips on one exhibit") { index.currentSelectedPosition < 2 && big.currentSelectedPosition == index.currentSelectedPosition }

        // A hall whose list fails to load has nothing to play.
        val none = open(ExhibitListActivity::class.java, ExhibitListActivity.ID to "99", ExhibitListActivity.TITLE to "无")
        // Hall 99 is unknown to the backend, and the toast text is the signal that its load
        // failed.
        waitFor("the refusal") { ShadowToast.getLatestToast()?.view?.let { "展厅不存在" in texts(it) } == true }
        click(none, R.id.imageView19)
        // With no exhibits loaded, the play button starts no activity.
        assertEquals(null, shadowOf(none).nextStartedActivity)
    }

    @Test
    fun exhibitButtonsOpenTheirTargetsAndAreOffWithoutData() {
        val p = exhibit(PlayerActivity.ID to "4")
        assertEquals("商代晚期 · 青铜 · 通高58厘米", text(p, R.id.attributeTx1))
        opensPage(p, R.id.ivExhibitTo3D, "/h5/exhibit/4/3d.html")
        opensPage(p, R.id.ivExhibitVideo, "/h5/exhibit/4/video.html")
        opensPage(p, R.id.ivExhibitRead, "/h5/exhibit/4/read.html")
        opensPage(p, R.id.clPlayerMap, "relation/atalas/single?name=K201")
        click(p, R.id.ivExhibitPosition)
        // The location extras are Ints, unlike the String ID the player itself was opened with.
        opens(p, LocationActivity::class.java, "KEY_INTENT_EXHIBIT_ID" to 4, "KEY_INTENT_FLOOR_NUM" to 2)
        click(p, R.id.clPlayerTalk)
        opens(p, TalkActivity::class.java)
        click(p, R.id.ivExhibitListen)
        opens(p, AudioActivity::class.java)
        click(p, R.id.ivExhibitShare)
        // Sharing is only checked as far as an alert dialog appearing.
        waitFor("the share board") { ShadowAlertDialog.getLatestAlertDialog() != null }

        val bare = exhibit(PlayerActivity.ID to "2")
        // Exhibit 2 lacks 3D and video data, so only position, read and listen stay clickable.
        assertEquals(listOf(true, false, false, true, true), listOf(R.id.ivExhibitPosition, R.id.ivExhibitTo3D,
                R.id.ivExhibitVideo, R.id.ivExhibitRead, R.id.ivExhibitListen).map { bare.findViewById<View>(it).isClickable })
    }

    @Test
    fun exhibitOpensByIdKnowledgeIdOrNameAndRecordsTheVisit() {
        loginAs()
        assertEquals("青铜编钟", text(exhibit(PlayerActivity.ID to "7"), R.id.name))
        // The visit record for exhibit 7 shows up in the user's visits as an entry starting with
        // "7@".
        assertTrue((MuseumServer.userState("demo@example.com")!!["visits"] as List<*>).any { "$it".startsWith("7@") })
        // An exhibit can also open by knowledge id plus name, or by name alone. The last requests
        // to the matching endpoints confirm which parameter each path sent.
        assertEquals("三彩骆驼载乐俑", text(exhibit(PlayerActivity.CID to "K302", PlayerActivity.Name to "三彩骆驼载乐俑"), R.id.name))
        assertEquals("骨笛", text(exhibit(PlayerActivity.Name to "骨笛"), R.id.name))
        assertEquals(listOf("K302", "骨笛"), listOf(MuseumServer.lastRequest("exhibit/exhibit_detail_by_know")!!["know_id"],
                MuseumServer.lastRequest("exhibit/exhibit_detail_by_name")!!["exhibit_name"]))

        val missing = open(PlayerActivity::class.java, PlayerActivity.ID to "99")
        // An unknown id closes the player and shows a toast, rather than leaving an empty screen.
        waitFor("the unknown exhibit closes") { missing.isFinishing }
        assertTrue(texts(ShadowToast.getLatestToast().view!!).contains("展品不存在"))

        // A login gone stale on the backend fails the visit record, and the exhibit still loads.
        loginAs()
        MuseumServer.reset()
        assertEquals("青铜编钟", text(exhibit(PlayerActivity.ID to "7"), R.id.name))
    }

    @Test
    fun likeAndCollectNeedLoginAndFollowTheBackend() {
        val out = exhibit(PlayerActivity.ID to "4")
        val outHall = hall("2", "青铜礼器厅")
        // Logged out, each like and collect button on an exhibit and on a hall opens LoginActivity
        // instead of calling the backend.
        for ((a, id) in listOf(out to R.id.tvExhibitLike, out to R.id.tvExhibitCollect, outHall to R.id.tvActivityThumbs, outHall to R.id.tvActivityCollect)) {
            click(a, id)
            opens(a, LoginActivity::class.java)
        }

        loginAs()
        val p = exhibit(PlayerActivity.ID to "4")
        val like = p.findViewById<TextView>(R.id.tvExhibitLike)
        val collect = p.findViewById<TextView>(R.id.tvExhibitCollect)
        // With this user, exhibit 4 starts out liked and collected. Each click must flip the icon
        // only after the backend answers.
        assertTrue(shows(like, R.mipmap.ic_like_star) && shows(collect, R.mipmap.ic_collect_star))
        like.performClick()
        waitFor("unliked") { shows(like, R.mipmap.ic_like_unstar) }
        collect.performClick()
        waitFor("uncollected") { shows(collect, R.mipmap.ic_collect_unstar) }
        val state = MuseumServer.userState("demo@example.com")!!
        // After both toggles, the user's liked and collected exhibit lists hold only 9 and 11.
        assertEquals(listOf(listOf(9), listOf(11)), listOf(state["liked_exhibits"], state["collected_exhibits"]))
        val again = exhibit(PlayerActivity.ID to "4")
        // A freshly opened exhibit reads the unliked state back from the backend, not from the
        // previous screen.
        assertTrue(shows(again.findViewById(R.id.tvExhibitLike), R.mipmap.ic_like_unstar))

        val h = hall("5", "民俗风情厅")
        val thumbs = h.findViewById<TextView>(R.id.tvActivityThumbs)
        thumbs.performClick()
        // Hall 5 starts out neither liked nor collected for this user. Liking adds it to
        // liked_halls, and collecting extends collected_halls from 2 and 3 to 2, 3 and 5.
        waitFor("liked") { shows(thumbs, R.mipmap.ic_like_star) }
        h.findViewById<View>(R.id.tvActivityCollect).performClick()
        waitFor("collected") { MuseumServer.userState("demo@example.com")!!["collected_halls"] == listOf(2, 3, 5) }
        assertEquals(listOf(2, 5), MuseumServer.userState("demo@example.com")!!["liked_halls"])
        val back = hall("5", "民俗风情厅").findViewById<TextView>(R.id.tvActivityCollect)
        // Reopening the hall shows the collected icon from the backend state.
        waitFor("the state shown again") { shows(back, R.mipmap.ic_collect_star) }
    }

    @Test
    fun audioGuidePlaysSeeksPausesAndItsNotificationWorks() {
        // Every media file reports a 4000 ms duration and prepares with no delay, so the timer
        // text is predictable.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        val p = exhibit(PlayerActivity.ID to "4")
        click(p, R.id.ivExhibitListen)
        val a = follow(p, AudioActivity::class.java)
        val player = PlayerX.getInstance(a)
        waitFor("playing") { player.isPlaying() }
        val page = a.supportFragmentManager.fragments.filterIsInstance<WebPageFragment>().single()
        // The audio screen shows exactly one WebPageFragment, and its URL is this exhibit's guide
        // page.
        assertTrue(page.requireArguments().getString(WebPageFragment.URL)!!.endsWith("/h5/exhibit/4/guide.html"))

        val seek = a.findViewById<SeekBar>(R.id.seekBar)
        // The expected timer 00:03/00:04 is 3000 of 4000 ms, three quarters of the track, so the
        // test takes 750 as three quarters of the bar's range.
        seek.progress = 750
        // Setting progress in code does not call onStopTrackingTouch, so the listener is called
        // directly to make the player seek.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        waitFor("the new position shown") { text(a, R.id.timerTx) == "00:03/00:04" }
        click(a, R.id.playStatus)
        assertFalse(player.isPlaying())

        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The helper inflates the one notification's bigContentView into a throwaway FrameLayout
        // and clicks a view in it. single() fails the test if zero or several notifications are
        // posted.
        fun tapNotification(id: Int) = nm.allNotifications.single().bigContentView.apply(app, FrameLayout(app)).findViewById<View>(id).performClick()
        tapNotification(R.id.ivControll)
        waitFor("played from the notification") { player.isPlaying() }
        tapNotification(R.id.ivControll)
        waitFor("paused from the notification") { !player.isPlaying() }
        // Tapping the notification body starts SplashActivity.
        nm.allNotifications.single().contentIntent.send()
        pass(100)
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Closing from the notification removes it.
        tapNotification(R.id.ivClose)
        pass(100)
        assertTrue(nm.allNotifications.isEmpty())

        // Playing resumes from about 3 s with about 1 s left, so the track ends and the screen
        // finishes by itself.
        click(a, R.id.playStatus)
        waitFor("the screen closes at the end") { a.isFinishing }
        // The ended guide plays again from the notification; closing it removes it even with notifications turned off.
        tapNotification(R.id.ivControll)
        waitFor("played again") { player.isPlaying() }
        // Notifications are switched off before the close tap, to show that closing still removes
        // the one already posted.
        player.isShowNotification(false)
        tapNotification(R.id.ivClose)
        pass(100)
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun relatedExhibitsAndProductsOpenTheirPages() {
        loginAs()
        val p = exhibit(PlayerActivity.ID to "4")
        waitFor("related exhibits") { rows(p, R.id.zhanpinRv) > 0 }
        // The related-items request is made for the logged-in user, and its user value contains
        // 'K302':1.
        assertTrue(MuseumServer.lastRequest("/getrelevantuser")!!["user"]!!.contains("'K302':1"))
        // The first related item is read from the adapter before tapping, so its relic name and
        // cid can be checked on the next screen.
        val first = (p.findViewById<RecyclerView>(R.id.zhanpinRv).adapter as ExhibitDetailRelativeExhibitAdapter).data[0]
        tap(p, R.id.zhanpinRv)
        val next = follow(p, PlayerActivity::class.java)
        // The related exhibit opens by knowledge id, which the detail-by-know request records.
        waitFor("the related exhibit") { text(next, R.id.name) == first.relic }
        assertEquals(first.cid, MuseumServer.lastRequest("exhibit/exhibit_detail_by_know")!!["know_id"])

        tap(p, R.id.wenchuangRv, 1)
        // The second product row opens product 8.
        opens(p, WenCDetailActivity::class.java, WenCDetailActivity.ID to "8")
    }

    @Test
    fun unknownRelicOpensTheGraphOnlyPage() {
        val p = open(PlayerActivity::class.java, PlayerActivity.CID to "K901", PlayerActivity.Name to "云雷纹铜罍")
        // K901 has no exhibit record, so the player finishes and hands off to PlayerTuPuActivity.
        waitFor("the hand-off") { p.isFinishing }
        val t = follow(p, PlayerTuPuActivity::class.java)
        waitFor("the abstract and related items") { text(t, R.id.attributeTx1).startsWith("西周盛酒礼器") && rows(t, R.id.zhanpinRv) > 0 }
        assertEquals("云雷纹铜罍", text(t, R.id.name))
        // The graph page asks /getimg for the relic by its knowledge id.
        assertEquals("K901", MuseumServer.lastRequest("/getimg")!!["name"])
        opensPage(t, R.id.clPlayerMap, "relation/atalas/single?name=K901")
        click(t, R.id.clPlayerTalk)
        opens(t, TalkActivity::class.java)
        val cid = (t.findViewById<RecyclerView>(R.id.zhanpinRv).adapter as ExhibitDetailRelativeExhibitAdapter).data[0].cid
        tap(t, R.id.zhanpinRv)
        // A related item on the graph page opens the player by that item's cid.
        opens(t, PlayerActivity::class.java, PlayerActivity.CID to cid)
    }
}
