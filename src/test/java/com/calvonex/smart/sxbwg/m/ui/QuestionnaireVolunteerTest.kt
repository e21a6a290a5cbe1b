/*
 * Robolectric tests of the questionnaire with its prize draw and of the join-us screen, run on a
 * fixed 360x640dp xhdpi screen after setUp calls freshBackend and grants INTERNET. answer(item) is
 * the shared path. It opens the questionnaire, waits for its introduction, opens the survey list
 * and taps one survey. It then checks the survey page address, finishes the page through its
 * JavaScript interface and hands the returned intent back to the same questionnaire activity. The
 * two survey tests read which view-animator page follows and what MuseumServer received, and the
 * join-us test checks its three lists, their links and that they fill again after a state restore.
 */
package com.calvonex.smart.sxbwg.m.ui

import android.Manifest
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ViewAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvonex.smart.sxbwg.m.AppTestRunner
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.follow
import com.calvonex.smart.sxbwg.m.freshBackend
import com.calvonex.smart.sxbwg.m.open
import com.calvonex.smart.sxbwg.m.pass
import com.calvonex.smart.sxbwg.m.ui.activity.JoinUsV2Activity
import com.calvonex.smart.sxbwg.m.ui.activity.QuestionnaireActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebPrizeActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.FriendOfMuseumFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.HomeOfVolunteerFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.ShowOfVolunteerFragment
import com.calvonex.smart.sxbwg.m.ui.fragment.WebPrizeFragment
import com.calvonex.smart.sxbwg.m.waitFor
import com.calvonex.smart.sxbwg.m.tap
import com.calvonex.smart.sxbwg.m.text
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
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

/** The questionnaire with its prize draw, and join us. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class QuestionnaireVolunteerTest {

    @Before
    fun setUp() {
        freshBackend()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    /** Opens the questionnaire, its list, then survey [item], and submits the survey page as its button does. */
    private fun answer(item: Int): QuestionnaireActivity {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        val screen: ActivityController<QuestionnaireActivity> = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup()
        val q = screen.get()
        // The introduction arrives through loadDataWithBaseURL, so the check reads the WebView
        // shadow's last such call; a null at either step counts as not loaded yet.
        waitFor("introduction") { shadowOf(q.findViewById<WebView>(R.id.wbQuestionnaireDesc)).lastLoadDataWithBaseURL?.data?.contains("诚邀您参与问卷调查") == true }
        q.findViewById<View>(R.id.btnQuestionnaire).performClick()
        val list = q.findViewById<RecyclerView>(R.id.rv)
        // The backend lists exactly two surveys, so item is 0 or 1.
        waitFor("questionnaires") { list.adapter?.itemCount == 2 }
        tap(list, item)
        val survey = follow(q, WebPrizeActivity::class.java)
        // Survey pages are numbered from 1, so item 0 must load h5/paper/1.html under BASE_URL_H5.
        // The object registered under the name android is the WebPrizeFragment, and calling its
        // finishQuestionnaire stands in for the page's own button.
        assertEquals(BASE_URL_H5 + "h5/paper/${item + 1}.html", loaded(survey))
        (shadowOf(webOf(survey.window.decorView)!!).getJavascriptInterface("android") as WebPrizeFragment).finishQuestionnaire()
        pass()
        val back = shadowOf(survey).nextStartedActivity
        // A missing FROM_QUESTIONNAIRE extra reads as the default false and fails the check.
        assertTrue(survey.isFinishing && back.getBooleanExtra("FROM_QUESTIONNAIRE", false))
        // newIntent delivers the intent to the existing questionnaire activity, so the results are
        // read from q rather than from a new screen.
        screen.newIntent(back)
        return q
    }

    @Test
    fun surveyWithAPrizeDrawsThenSendsTheWinnersNameAndPhone() {
        val q = answer(0)
        // For survey 0, child 3 of the view animator is the prize page.
        waitFor("the prize") { q.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild == 3 }
        val number = text(q, R.id.tvQuestionnairePrizeNum)
        // The number text is the assertion message, so a failure shows what was displayed.
        assertTrue(number, number.matches(Regex("中奖编号：P\\d+")))
        assertTrue(text(q, R.id.tvQuestionnairePrizeTime).startsWith("中奖时间：20"))
        q.findViewById<EditText>(R.id.etQuestionnaireName).setText("王小明")
        q.findViewById<View>(R.id.btnQuestionnaireSubmit).performClick()
        // With only the name filled in, submitting is refused with a toast asking for both name
        // and phone.
        waitFor("refusal") { said() == "请填写姓名和联系电话" }
        q.findViewById<EditText>(R.id.etQuestionnairePhoneNumber).setText("13800000000")
        q.findViewById<View>(R.id.btnQuestionnaireSubmit).performClick()
        waitFor("sent") { q.isFinishing }
        val sent = MuseumServer.lastRequest("paper/addPrizeInfo")!!
        // lastRequest gives the parameters of the latest call to that endpoint; order_sn must be
        // the shown number without its label.
        assertEquals(listOf(number.removePrefix("中奖编号："), "王小明", "13800000000"), listOf(sent["order_sn"], sent["name"], sent["phone"]))
    }

    @Test
    fun surveyWithoutAPrizeShowsTheFinishedPage() {
        val q = answer(1)
        pass()
        // Survey 1 has no prize, so the animator shows child 4 and no paper/prize request is made.
        assertEquals(4, q.findViewById<ViewAnimator>(R.id.viewAnimator).displayedChild)
        assertNull(MuseumServer.lastRequest("paper/prize"))
        q.findViewById<View>(R.id.btnQuestionnaireFinish).performClick()
        assertTrue(q.isFinishing)
    }

    @Test
    fun joinUsShowsTheBannerAndThreeTabsWhoseItemsOpenTheirPage() {
        val join = open(JoinUsV2Activity::class.java)
        // Fragments whose class name starts with Friend keep their list under R.id.rv; the others
        // use rvActRmd.
        val lists = join.fragments.map { it.requireView().findViewById<RecyclerView>(if (it.javaClass.simpleName.startsWith("Friend")) R.id.rv else R.id.rvActRmd) }
        waitFor("volunteer data") { lists.map { it.adapter?.itemCount } == listOf(2, 1, 2) }
        val banner = join.findViewById<com.youth.banner.Banner>(R.id.banner_up)
        // The banner's first child is its ViewPager, whose two pages are the two banner items.
        assertEquals(2, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        val pager = join.findViewById<ViewPager>(R.id.viewPager)
        // Each triple is tab, tapped row and page number; for example, tab 2 and row 1 must open
        // h5/volunteer/5.html.
        for ((tab, row, page) in listOf(Triple(0, 0, 1), Triple(1, 0, 3), Triple(2, 1, 5))) {
            pager.currentItem = tab
            pass()
            tap(lists[tab], row, R.id.iv_recommand_item)
            assertEquals(BASE_URL_H5 + "h5/volunteer/$page.html", loaded(follow(join, WebActivity::class.java)))
        }

        // Restored from its saved state, the screen fills the pages it shows.
        val state = Bundle().also { Robolectric.buildActivity(JoinUsV2Activity::class.java).setup().pause().stop().saveInstanceState(it).destroy() }
        // setup(state) rebuilds the activity from the bundle saved by a first instance, as after a
        // configuration change. The fragments are then found by class in the fragment manager.
        val turned = Robolectric.buildActivity(JoinUsV2Activity::class.java).setup(state).get()
        // single fails the test if no fragment, or more than one, has that class.
        fun shown(page: Class<*>, id: Int) = turned.supportFragmentManager.fragments.single { it.javaClass == page }.requireView().findViewById<RecyclerView>(id).adapter?.itemCount
        waitFor("volunteer data again") { listOf(shown(HomeOfVolunteerFragment::class.java, R.id.rvActRmd),
                shown(ShowOfVolunteerFragment::class.java, R.id.rvActRmd), shown(FriendOfMuseumFragment::class.java, R.id.rv)) == listOf(2, 1, 2) }
    }
}
