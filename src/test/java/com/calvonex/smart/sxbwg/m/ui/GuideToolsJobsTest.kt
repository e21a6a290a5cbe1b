/*
 * Robolectric tests with native graphics, run against the local museum backend. They cover the
 * knowledge-graph web pages, the guide chat, search with its stored history, and sharing from
 * several screens. `showsPage` checks the address a `WebActivity` was started with and waits until
 * the single `WebPageFragment` in its fragment tree has loaded that address. It then fetches the
 * same address from the backend directly and checks the page title. `share` taps a share button,
 * picks a platform row in the latest alert dialog and waits for the resulting toast. Tests reach
 * each next screen with `follow`, which supplies the activity that was started.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.graphics.Color
import android.content.pm.PackageInfo
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.bean.Collect
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.repository.local.SearchHistoryDB
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.ColletDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.MainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SearchActivity
import com.calvonex.smart.sxbwg.m.ui.activity.TalkActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebNewReportActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCDetailActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.RouteFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPageFragment
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.row
import com.calvonex.smart.sxbwg.m.rows
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI
import java.net.URL

/** Knowledge-graph pages, the guide chat, search and sharing. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GuideToolsJobsTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Flattens the fragment tree depth first, each parent before its children, so nested fragments
     * such as the web page inside a host are found.
     */
    private fun fragments(fm: androidx.fragment.app.FragmentManager): List<Fragment> =
            fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The web screen loads its address, and the backend serves a page with [title] there. */
    private fun showsPage(web: WebActivity, title: String, tail: String) {
        val url = web.intent.getStringExtra(WebActivity.URL)!!
        assertTrue(url, url.contains(tail))
        // `single()` fails the test unless exactly one `WebPageFragment` is present.
        val view = fragments(web.supportFragmentManager).filterIsInstance<WebPageFragment>().single().mWebView
        waitFor("the page") { view.url == url }
        // `URI.toASCIIString` percent-encodes any non-ASCII characters, such as an exhibit name in
        // the query, so `URL.readText` can fetch the address.
        val html = URL(URI(url).toASCIIString()).readText()
        assertTrue(html, html.contains("<title>$title"))
    }

    @Test
    fun graphPagesOpenFromDiscoverTheExhibitPageAndTheRoutes() {
        // Waits 1.5 s after opening, so the main screen's first loads have settled before the
        // route dialog is opened.
        val main = open(MainActivity::class.java, settleMs = 1500)
        main.findViewById<View>(R.id.ivGuideLook).performClick()
        pass(1000)
        val routes = fragments(main.supportFragmentManager).filterIsInstance<RouteFragment>().single()
        waitFor("the route header") { routes.view?.findViewById<View>(R.id.bgToMap)?.isShown == true }
        routes.requireView().findViewById<View>(R.id.bgToMap).performClick()
        // "%5B" is an encoded "[", so the route's exhibit list is passed as an encoded bracketed
        // list.
        showsPage(follow(main, WebActivity::class.java), "路线图谱", "relation/atalas/road?exhibitionList=%5B")

        main.findViewById<RadioButton>(R.id.rbFind).performClick()
        pass(1000)
        main.findViewById<View>(R.id.btnTotalMap).performClick()
        showsPage(follow(main, WebActivity::class.java), "文物图谱", "relation/atalas/total")

        val player = open(PlayerActivity::class.java, PlayerActivity.ID to "4")
        // The graph label turns #646464 once exhibit 4 has loaded with a graph. For exhibit 15,
        // which has none, it turns `Color.GRAY`.
        waitFor("the exhibit") { player.findViewById<TextView>(R.id.tvPlayerMap).currentTextColor == Color.parseColor("#646464") }
        player.findViewById<View>(R.id.clPlayerMap).performClick()
        showsPage(follow(player, WebActivity::class.java), "兽面纹方鼎 · 文物图谱", "relation/atalas/single?name=K201")
        val noGraph = open(PlayerActivity::class.java, PlayerActivity.ID to "15")
        waitFor("the exhibit without a graph") { noGraph.findViewById<TextView>(R.id.tvPlayerMap).currentTextColor == Color.GRAY }
        noGraph.findViewById<View>(R.id.clPlayerMap).performClick()
        // Drains every started activity. Tapping the graph entry of an exhibit without a graph
        // must start no `WebActivity`.
        assertTrue(generateSequence { shadowOf(noGraph).nextStartedActivity }.none { it.component?.className == WebActivity::class.java.name })
    }

    @Test
    fun guideChatShowsMatchingExhibitsAndAsksTheQaServiceTheRest() {
        val talk = open(TalkActivity::class.java)
        val rv = talk.findViewById<RecyclerView>(R.id.rvTalk)
        waitFor("the welcome") { texts(rv).contains("大家都在问：") }
        assertTrue(texts(rv).containsAll(listOf("您好，我是青岚博物馆的智能导览员小岚。", "骨笛能吹响吗？")))
        val input = talk.findViewById<EditText>(R.id.etTalk)
        // Whitespace alone counts as empty input and only brings up the hint toast.
        input.setText("  ")
        talk.findViewById<View>(R.id.clSend).performClick()
        assertEquals("尝试输入点什么吧~", ShadowToast.getTextOfLatestToast())

        input.setText("青")
        talk.findViewById<View>(R.id.clSend).performClick()
        waitFor("the exhibits") { texts(rv).contains("为您找到以下展品：") }
        pass()
        // Several chat rows may hold a nested list, so the first one backed by the exhibit-list
        // adapter is taken. The query for "青" matches five exhibits.
        val found = (0 until rv.childCount).map { rv.getChildAt(it).findViewById<RecyclerView?>(R.id.rvExhibitList) }
                .first { it?.adapter is com.calvonex.smart.sxbwg.m.adapter.TalkExhibitListAdapter }!!
        assertEquals(5, found.adapter!!.itemCount)
        row(found, 0).performClick()
        assertEquals("4", follow(talk, PlayerActivity::class.java).intent.getStringExtra(PlayerActivity.ID))

        input.setText("可以寄存行李吗")
        talk.findViewById<View>(R.id.clSend).performClick()
        waitFor("the answer") { texts(rv).contains("一楼入口左侧设有免费寄存柜，请随身携带贵重物品。") }
        pass()
        // After the answer, the last nested list in the chat holds the suggested questions.
        // Tapping the first must send its text as the chat field of a qa request.
        val questions = (talk.findViewById<RecyclerView>(R.id.rvTalk)).let { r ->
            (0 until r.childCount).mapNotNull { r.getChildAt(it).findViewById<RecyclerView?>(R.id.rvExhibitList) }.last() }
        val asked = texts(row(questions, 0)).first()
        row(questions, 0).performClick()
        waitFor("the suggestion asked") { MuseumServer.requests().last { it["service"] == "qa" }["chat"] == asked }

        // With the greeting not loaded (the backend was down), a typed query still lists its exhibits.
        MuseumServer.stop()
        val failed = open(TalkActivity::class.java)
        // This toast carries a custom view, so its text is read from the view rather than through
        // `getTextOfLatestToast`.
        waitFor("the failed start") { ShadowToast.getLatestToast()?.view?.let { "网络连接异常，请检查您的网络状态" in texts(it) } == true }
        freshBackend()
        // The backend is back, so the typed query lists the same five exhibits, even though the
        // greeting never loaded.
        failed.findViewById<EditText>(R.id.etTalk).setText("青")
        failed.findViewById<View>(R.id.clSend).performClick()
        val chat = failed.findViewById<RecyclerView>(R.id.rvTalk)
        waitFor("the exhibits") { (0 until chat.childCount).any { chat.getChildAt(it).findViewById<RecyclerView?>(R.id.rvExhibitList)?.adapter?.itemCount == 5 } }
    }

    @Test
    fun searchShowsEachTabsResultsOpensThemAndKeepsTheHistory() {
        val search = open(SearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.input)
        val rv = search.findViewById<RecyclerView>(R.id.resultRv)
        // Searching with an empty box only shows the prompt toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        input.setText("编钟")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The default tab finds four results for this term, and its first row opens the player for
        // exhibit 7.
        waitFor("results") { rv.adapter!!.itemCount == 4 }
        row(rv, 0).performClick()
        assertEquals("7", follow(search, PlayerActivity::class.java).intent.getStringExtra(PlayerActivity.ID))
        search.findViewById<RadioButton>(R.id.wenchuan).performClick()
        // Each tab sends its own `type` to `exhibit/search`: 2 here with one product, and 3 for
        // news with two items.
        waitFor("products") { MuseumServer.lastRequest("exhibit/search")!!["type"] == "2" && rv.adapter!!.itemCount == 1 }
        row(rv, 0).performClick()
        assertEquals("8", follow(search, WenCDetailActivity::class.java).intent.getStringExtra(WenCDetailActivity.ID))
        search.findViewById<RadioButton>(R.id.news).performClick()
        waitFor("news") { MuseumServer.lastRequest("exhibit/search")!!["type"] == "3" && rv.adapter!!.itemCount == 2 }
        row(rv, 1).performClick()
        val news = follow(search, WebActivity::class.java)
        assertTrue(news.intent.getStringExtra(WebActivity.URL)!!.contains("/api/info_detail?p=a&id="))

        // A new search screen shows the history as its first row, with the earlier term as a tag;
        // tapping the tag runs that search again.
        val again = open(SearchActivity::class.java)
        val rv2 = again.findViewById<RecyclerView>(R.id.resultRv)
        val tag = row(rv2, 0).findViewById<com.zhy.view.flowlayout.TagFlowLayout>(R.id.historyTfLayout).getChildAt(0)
        assertEquals("编钟", texts(tag).single())
        tag.performClick()
        waitFor("the search again") { rv2.adapter!!.itemCount == 4 }
        val cleared = open(SearchActivity::class.java)
        row(cleared.findViewById(R.id.resultRv), 0).findViewById<View>(R.id.deleteHistory).performClick()
        // Deleting the history empties the stored table, which is read directly through
        // `SearchHistoryDB`.
        assertTrue(SearchHistoryDB(again, SearchHistoryDB.DB_NAME, null, 1).queryAllHistory().isEmpty())
        cleared.findViewById<EditText>(R.id.input).apply { setText("编钟") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("results after clearing") { rows(cleared, R.id.resultRv) == 4 }
        // Searching after the clear stores the term again, so the next screen shows exactly one
        // history tag.
        val kept = row(open(SearchActivity::class.java).findViewById(R.id.resultRv), 0)
        assertEquals("编钟", texts(kept.findViewById<View>(R.id.historyTfLayout)).single())
    }

    private fun share(button: View, platform: Int, message: String) {
        button.performClick()
        pass()
        // `clickOnItem` takes the row index of the platform in the share dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform)
        waitFor(message) { ShadowToast.getTextOfLatestToast() == message }
    }

    @Test
    fun sharingToWeChatAndMomentsFromTheExhibitWebActivityAndCollectionPages() {
        val player = open(PlayerActivity::class.java, PlayerActivity.ID to "4")
        waitFor("the exhibit") { player.findViewById<TextView>(R.id.tvPlayerMap).currentTextColor == Color.parseColor("#646464") }
        // Row 0 fails with the not-installed toast until the package below is added to the shadow
        // package manager; after that, row 1 reports success.
        share(player.findViewById(R.id.ivExhibitShare), 0, "未安装软件或版本不支持")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        share(player.findViewById(R.id.ivExhibitShare), 1, "分享成功")

        val web = open(WebActivity::class.java, WebActivity.URL to BASE_URL_H5 + "h5/news/1.html", WebActivity.TITLE to "往期回顾",
                WebActivity.SUBTITLE to "展讯", WebActivity.SHARE to true, WebActivity.DESC to "展讯", WebActivity.IMG to "")
        // Resets toasts so the wait in `share` cannot match the previous screen's success toast.
        ShadowToast.reset()
        share(web.findViewById(R.id.rightBtn), 0, "分享成功")
        val report = open(WebNewReportActivity::class.java, WebNewReportActivity.URL to BASE_URL_H5 + "h5/activity/1.html",
                WebNewReportActivity.SIGN_IN_URI to "", WebNewReportActivity.TITLE to "活动")
        ShadowToast.reset()
        share(report.findViewById(R.id.rightBtn), 1, "分享成功")
        // The collection card's share page is served by the backend, and its content must name the
        // collected exhibit.
        val card = open(ColletDetailActivity::class.java, "bean" to Collect(4, "/img/exhibit/4.png", "兽面纹方鼎"))
        val cardUrl = card.findViewById<com.tencent.smtt.sdk.WebView>(R.id.wv_share).url
        assertTrue(URL(cardUrl).readText().contains("兽面纹方鼎"))
        ShadowToast.reset()
        share(card.findViewById<ImageView>(R.id.imageView11), 0, "分享成功")
    }
}
