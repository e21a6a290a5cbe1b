/*
 * Robolectric tests of the shop screens, run with native graphics on a fixed 360x640dp xhdpi
 * screen after setUp calls freshBackend and grants INTERNET. openShop opens the shop and returns
 * once its four category tabs exist. category finds the category fragment, sub finds the list
 * fragment inside that fragment's child fragment manager, and products reads the product names
 * from that list. The tests go from the home tab and banner through categories, the product page,
 * the buy and shop buttons, to the message list and writing a message. They check both what is
 * shown and, through MuseumServer.lastRequest, what the backend received.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.loginAs
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.texts
import com.calvonex.smart.sxbwg.m.ui.activity.CommentLeaveMsgActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LeaveMsgAllActivity
import com.calvonex.smart.sxbwg.m.ui.activity.LoginActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCDetailActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.CategoryCulturalFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.NullFragment
import com.calvonex.smart.sxbwg.m.utils.ImageTool
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.row
import com.youth.banner.Banner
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
import org.robolectric.shadows.ShadowToast
import java.util.Base64

/** The shop (cultural products), from its home screen to product pages, buying and messages. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShopJobsTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    /**
     * The cast fails the test if container_WenC_Main holds any other fragment.
     */
    private fun category(shop: WenCActivity) =
            shop.supportFragmentManager.findFragmentById(R.id.container_WenC_Main) as CategoryCulturalFragment

    /**
     * The list fragment is a child of the category fragment, so it is looked up through
     * childFragmentManager; the !! fails when none is attached.
     */
    private fun sub(shop: WenCActivity) = category(shop).childFragmentManager.findFragmentById(R.id.container_WenC_sub)!!

    /** The product names of the category list shown, once loaded. */
    private fun products(shop: WenCActivity): List<String> {
        val rv = sub(shop).requireView().findViewById<RecyclerView>(R.id.rw_sub)
        // The list counts as loaded once it has more than one item and its first row has been laid
        // out.
        waitFor("products") { (rv.adapter?.itemCount ?: 0) > 1 && rv.findViewHolderForAdapterPosition(0) != null }
        // The last adapter item is left out, so n items give n-1 names; for example, the home
        // tab's three items give the two names checked below.
        return (0 until rv.adapter!!.itemCount - 1).map { row(rv, it).findViewById<TextView>(R.id.tv_name_wenc_item).text.toString() }
    }

    private fun openShop(): Pair<WenCActivity, LinearLayout> {
        val shop = open(WenCActivity::class.java)
        val tabs = shop.findViewById<LinearLayout>(R.id.rp_wenC)
        waitFor("the category tabs") { tabs.childCount == 4 }
        return shop to tabs
    }

    /**
     * Reads every text in the latest toast's custom view; with no toast, or a toast without a
     * view, it gives an empty list.
     */
    private fun toastTexts(): List<String> = ShadowToast.getLatestToast()?.view?.let { texts(it) } ?: emptyList()

    @Test
    fun shopHomeLoadsTheFirstCategoryAndTheBannerOpensItsProduct() {
        val (shop, tabs) = openShop()
        assertEquals(listOf("热门推荐", "馆藏系列", "非遗手作", "限时特惠"), texts(tabs))
        assertEquals(listOf("兽面纹方鼎书签套装", "春晓图笔记本"), products(shop))
        // This reads the latest list request, the one made for the first tab.
        assertEquals("10", MuseumServer.lastRequest("wenchuang/get_wenchuang_list_by_class")!!["first_class"])
        val pager = shop.findViewById<Banner>(R.id.banner_wenC).getChildAt(0) as ViewPager
        // The banner needs its three items and at least one page view before a page can be
        // clicked.
        waitFor("the banner") { pager.adapter?.count == 3 && pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        // The product id travels as a string extra under WenCDetailActivity.ID; the first banner
        // item opens product 1.
        assertEquals("1", follow(shop, WenCDetailActivity::class.java).intent.getStringExtra(WenCDetailActivity.ID))

        // A product picture's thumbnail address carries a long source address on one line.
        val src = "/img/products/2024/bronze-ding-bookmark-set/front-view-large.png"
        // java.util.Base64's basic encoder never inserts line breaks, so the expected ending is
        // one line: this 64-character source encodes to 88 characters.
        val thumb = ImageTool.getUrl(src, 1, 2)
        assertTrue(thumb, thumb.endsWith("/" + Base64.getEncoder().encodeToString(src.toByteArray()) + ".auto.png"))
    }

    @Test
    fun aCategoryShowsItsSubclassesOrABlankPageAndItsListOpensProducts() {
        val (shop, tabs) = openShop()
        // Tab 1 is a category with subclasses, so its subclass list is visible; row 1 of that list
        // picks the second subclass.
        tabs.getChildAt(1).performClick()
        pass()
        val subs = category(shop).requireView().findViewById<RecyclerView>(R.id.rw_wenC_categary)
        assertEquals(View.VISIBLE, subs.visibility)
        row(subs, 1).performClick()
        pass()
        assertEquals(listOf("青花梅瓶冰箱贴", "三彩骆驼摆件"), products(shop))
        // Row 1 of that subclass's products is product 4.
        row(sub(shop).requireView().findViewById(R.id.rw_sub), 1).performClick()
        assertEquals("4", follow(shop, WenCDetailActivity::class.java).intent.getStringExtra(WenCDetailActivity.ID))

        // Tab 2 has no subclasses, so their list is GONE while its products still load.
        tabs.getChildAt(2).performClick()
        pass()
        assertEquals(View.GONE, category(shop).requireView().findViewById<View>(R.id.rw_wenC_categary).visibility)
        assertEquals(listOf("百子衣刺绣香囊"), products(shop))
        // Tab 3 puts a NullFragment in place of a product list.
        tabs.getChildAt(3).performClick()
        pass()
        assertTrue(sub(shop) is NullFragment)
    }

    @Test
    fun productPageShowsTheProductAndARelatedOneReplacesIt() {
        val page = open(WenCDetailActivity::class.java, WenCDetailActivity.ID to "1")
        val title = page.findViewById<TextView>(R.id.tvWencTitle)
        waitFor("the product") { title.text.isNotEmpty() }
        assertEquals("兽面纹方鼎书签套装", title.text.toString())
        assertEquals("￥29.00", page.findViewById<TextView>(R.id.tvWencPrice).text.toString())
        assertEquals("黄铜蚀刻工艺，再现方鼎四面的兽面纹，一套四枚。", page.findViewById<TextView>(R.id.tvWencContent).text.toString().trim())
        assertEquals(2, page.findViewById<hd.smart.banner.Banner<*, *>>(R.id.bannerWCDetail).adapter!!.realCount)
        val related = page.findViewById<RecyclerView>(R.id.rw_wencDetail)
        // Product 1 lists three related products.
        waitFor("related products") { related.adapter?.itemCount == 3 }
        row(related, 0).findViewById<View>(R.id.iv_wenc_recommand_item).performClick()
        val next = follow(page, WenCDetailActivity::class.java)
        // Opening a related product replaces the page: the new page starts and the old one
        // finishes.
        assertTrue(page.isFinishing)
        waitFor("the related product") { next.findViewById<TextView>(R.id.tvWencTitle).text.toString() == "凤鸟纹丝巾" }

        // An unknown id, 99, is reported by a toast with a custom view, which is why toastTexts
        // reads it.
        open(WenCDetailActivity::class.java, WenCDetailActivity.ID to "99")
        waitFor("the error") { toastTexts().contains("商品不存在") }
    }

    @Test
    fun buyOpensTheProductThroughTheShopAndTheShopButtonsOpenTheShopAppOrPage() {
        val page = open(WenCDetailActivity::class.java, WenCDetailActivity.ID to "3")
        // The buy button becomes visible after product 3 has loaded.
        waitFor("the buy button") { page.findViewById<View>(R.id.tv_ali).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.tv_ali).performClick()
        // Buying starts no screen of this app, only an ACTION_VIEW intent for the product's buy
        // page.
        val buy = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, buy.action)
        assertTrue(buy.dataString!!.endsWith("/h5/wenchuang/3/buy.html"))
        page.findViewById<View>(R.id.tv2YouShop).performClick()
        // The other shop button on the product page opens an https address in WebActivity.
        assertTrue(follow(page, WebActivity::class.java).intent.getStringExtra(WebActivity.URL)!!.startsWith("https://"))

        val shopApp = "com.koudai.weidian.buyer"
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Installing the package with a main activity and a MAIN/LAUNCHER filter in the shadow
        // package manager lets the app find and launch it as an installed app.
        pm.installPackage(PackageInfo().apply { packageName = shopApp })
        val main = ComponentName(shopApp, "$shopApp.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val (shop, _) = openShop()
        shop.findViewById<View>(R.id.img2YouShop).performClick()
        val app = shadowOf(shop).nextStartedActivity
        assertEquals(shopApp, app.component?.packageName)
        // From the shop screen, the button must start that app with a link in the app's own
        // scheme.
        assertTrue(app.dataString!!.startsWith("weidianbuyer://"))
    }

    @Test
    fun shopMessagesListAndAWrittenOneNeedsLoginAndWaitsForReview() {
        val all = open(LeaveMsgAllActivity::class.java)
        val rv = all.findViewById<RecyclerView>(R.id.rv)
        // Both rows must be laid out before row 0's texts are read.
        waitFor("the messages") { rv.adapter?.itemCount == 2 && rv.findViewHolderForAdapterPosition(1) != null }
        assertTrue(texts(row(rv, 0)).contains("丝巾颜色很正，送朋友很合适。"))
        // Before login, writing a message opens the login screen instead.
        all.findViewById<View>(R.id.tv_leave).performClick()
        follow(all, LoginActivity::class.java)

        loginAs()
        all.findViewById<View>(R.id.tv_leave).performClick()
        val write = follow(all, CommentLeaveMsgActivity::class.java)
        val input = write.findViewById<EditText>(R.id.et_leaveMsg)
        // Sending empty input is refused with a toast.
        write.findViewById<View>(R.id.tv_send_leaveMsg).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        // With 501 characters typed, the counter shows 500/500 rather than 501, and a too-long
        // toast appears.
        input.setText("长".repeat(501))
        assertEquals("500/500", write.findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("您输入的评论内容太长,请保持在500字以内", ShadowToast.getTextOfLatestToast())
        input.setText("希望多出一些青铜纹样的书签。")
        write.findViewById<View>(R.id.tv_send_leaveMsg).performClick()
        // A successful send shows a two-line custom-view toast and finishes the writing screen.
        waitFor("the review notice") { toastTexts().contains("提交成功\n等待后台审核") }
        assertTrue(write.isFinishing)
        // The backend receives the text under the comments parameter.
        assertEquals("希望多出一些青铜纹样的书签。", MuseumServer.lastRequest("wenchuang/comments")!!["comments"])
        val again = open(LeaveMsgAllActivity::class.java)
        // After a second of loading, the reopened list still has two messages, so the one just
        // sent is not listed.
        pass(1000)
        assertEquals(2, again.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
    }
}
