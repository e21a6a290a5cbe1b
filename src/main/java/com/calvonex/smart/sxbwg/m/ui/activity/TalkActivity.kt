/*
 * Runs a chat-style question-and-answer screen. A single list of bubbles, talkData, backs the
 * RecyclerView adapter, and every change to it is followed by setList and a scroll to the last
 * row. On start, requests run in a fixed chain: exhibit keywords, then welcome text, then welcome
 * questions. The loading dialog is shown before the first request and hidden on the last success
 * or on any error. A typed message is first searched as exhibits, and an empty search falls
 * through to the question service; tapping a suggested question skips the search. Follow-up
 * suggestions are drawn from the loaded keyword groups and problem lists.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.MultipleItem
import com.calvonex.smart.sxbwg.m.adapter.MultipleItemAdapter
import com.calvonex.smart.sxbwg.m.adapter.OnQuestionClickListener
import com.calvonex.smart.sxbwg.m.base.URL_QA
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.ExhibitKeywordBean
import com.calvonex.smart.sxbwg.m.bean.HttpWelcomeQuestionBean
import com.calvonex.smart.sxbwg.m.bean.KeywordBean
import com.calvonex.smart.sxbwg.m.bean.SearchBean
import com.calvonex.smart.sxbwg.m.bean.WelcomeBean
import com.calvonex.smart.sxbwg.m.bean.WelcomeQuestionBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.OkHttpTool
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.log
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_talk.*
import me.yokeyword.fragmentation.SupportHelper
import org.jetbrains.anko.toast
import org.json.JSONObject

/**
 * 智能问答对话页
 */
class TalkActivity : BaseActivity() {

    /**
     * Backing list for the adapter; methods append to it and then pass it to setList, so insertion
     * order is display order.
     */
    private val talkData = mutableListOf<MultipleItem>()
    /**
     * Built during field initialisation around the same list; initView attaches it to rvTalk.
     */
    private val talkAdapter = MultipleItemAdapter(this, talkData)
    private var avatarUrl = ""
    /**
     * Keyword groups, each with keyword and problem lists, filled by getExhibitKeywordInfo. While
     * this list is empty, getExhibitProblem and the multi-result branch of searchExhibit add no
     * suggestions.
     */
    private var exhibitKeywordList: List<ExhibitKeywordBean> = arrayListOf()
    /**
     * Extra suggestion texts from the same response; getOtherProblems and getRandomProblem both
     * start their pools from them.
     */
    private var otherProblems: List<String> = arrayListOf()
    /**
     * Set when the welcome request succeeds; every later bubble title (text_3, text_4, text_5,
     * wxtsy) reads it, and until then (or when the load chain fails) those titles are empty.
     */
    private var welcomeBean = WelcomeBean("", "", "", "", "", "", "")

    /**
     * One shared instance, so question can later remove the very bubble it appended.
     */
    val loadingItem = MultipleItem(MultipleItem.TEXT_LEFT, "加载中...   ")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_talk)
        StatusBarUtil.setTranslucentForImageView(this, 0xff, findViewById(R.id.topContainer))
        val decorView = window.decorView
        val option =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        //根据上面设置是否对状态栏单独设置颜色
        window.statusBarColor = Color.WHITE
        var userBean = getUserProfile()
        // If the profile or its avatar is null, string concatenation appends the text null to the
        // base URL.
        avatarUrl = BASE_URL_ORIGIN_IMG + userBean?.avatar
        initView()
        // Starts the load chain; the welcome messages appear only after the keyword request
        // succeeds.
        getExhibitKeywordInfo()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        backBtn.setOnClickListener { finish() }
        clSend.setOnClickListener {
            // The text is trimmed before the blank check, so whitespace-only input only shows the
            // toast.
            val inputText = etTalk.text.trim().toString()
            if (inputText.isBlank()) {
                toast("尝试输入点什么吧~")
                return@setOnClickListener
            }
            talkData.add(MultipleItem(MultipleItem.TEXT_RIGHT, inputText, avatarUrl))
            // The search runs asynchronously, so its reply bubbles are appended after this
            // message.
            searchExhibit(inputText)
            etTalk.setText("")
            SupportHelper.hideSoftInput(clSend)
            talkAdapter.setList(talkData)
            var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
            // Aligns the newest bubble with the top of the list.
            linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
        }
        talkAdapter.setList(talkData)
        talkAdapter.setOnQuestionClickListener(object : OnQuestionClickListener {
            override fun onclick(text: String) {
                talkData.add(MultipleItem(MultipleItem.TEXT_RIGHT, text, avatarUrl))
                talkAdapter.setList(talkData)
                var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
                // fromType 0 shows the answer without follow-up suggestions, unlike a search that
                // found nothing.
                question(text, 0)
            }
        })
        rvTalk.layoutManager = LinearLayoutManager(this)
        rvTalk.adapter = talkAdapter
    }

    /**
     * 获取欢迎语
     */
    private fun getWelcome() {
        val back = object : OnResultCallBack<WelcomeBean>() {
            override fun onSuccess(bean: WelcomeBean) {
                // This is requested before text_1 and text_2 are appended and before welcomeBean
                // is set; its callback uses welcomeBean.text_3 as the list title.
                getWelcomeQuestion()
                talkData.add(MultipleItem(MultipleItem.TEXT_LEFT, bean.text_1))
                talkData.add(MultipleItem(MultipleItem.TEXT_LEFT, bean.text_2))
                welcomeBean = bean
            }

            override fun onError(code: Int, errorMsg: String) {
                // Hides the dialog shown in getExhibitKeywordInfo, since the chain stops here.
                hideLoadingDialog()
                showErrorDialog(this@TalkActivity, errorMsg)
            }
        }
        HttpManager.getWelcome(HttpSubscriber(back, lifecycle))
    }


    /**
     * 获取展品关键字
     */
    private fun getExhibitKeywordInfo() {
        // Stays up until getWelcomeQuestion succeeds or any step of the chain fails.
        showLoadingDialog(this)
        val back = object : OnResultCallBack<KeywordBean>() {
            override fun onSuccess(t: KeywordBean) {
                exhibitKeywordList = t.exhibit
                otherProblems = t.other_problem
                // Welcome loads only after keywords, so the suggestion methods have their data
                // once the chat shows.
                getWelcome()
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@TalkActivity, errorMsg)
            }
        }
        HttpManager.getExhibitKeywordInfo(HttpSubscriber(back, lifecycle))
    }

    /**
     * 获取欢迎语问题列表
     */
    private fun getWelcomeQuestion() {
        val back = object : OnResultCallBack<HttpWelcomeQuestionBean>() {
            override fun onSuccess(bean: HttpWelcomeQuestionBean) {
                // This is the last step of the chain, so the loading dialog ends here.
                hideLoadingDialog()
                // An empty question list adds no bubble, but the list is still refreshed to show
                // the two welcome texts.
                if (bean.data.isNotEmpty()) {
                    talkData.add(
                        MultipleItem(
                            MultipleItem.QUESTION_LIST,
                            welcomeBean.text_3,
                            null,
                            null,
                            bean.data.toMutableList()
                        )
                    )
                }
                talkAdapter.setList(talkData)
                var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@TalkActivity, errorMsg)
            }
        }
        HttpManager.getWelcomeQuestion(HttpSubscriber(back, lifecycle))
    }


    /**
     * 搜索展品
     * keyword 搜索词
     */
    private fun searchExhibit(keyword: String) {
        val back = object : OnResultCallBack<List<SearchBean>>() {
            override fun onSuccess(bean: List<SearchBean>) {
                bean.let {
                    if (it.isEmpty()) {
                        // No exhibit matched, so the text goes to the question service with
                        // fromType 1, which adds follow-up suggestions after the answer.
                        question(keyword, 1)
                        return
                    }
                    // At most five exhibits are shown; for 8 results, subList(0, 5) keeps the
                    // first five.
                    if (it.size <= 5) {
                        talkData.add(
                            MultipleItem(
                                MultipleItem.EXHIBIT_LIST,
                                welcomeBean.text_4,
                                null,
                                it.toMutableList()
                            )
                        )
                    } else {
                        talkData.add(
                            MultipleItem(
                                MultipleItem.EXHIBIT_LIST,
                                welcomeBean.text_4,
                                null,
                                it.subList(0, 5).toMutableList()
                            )
                        )
                    }
                    talkAdapter.setList(talkData)
                    var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                    linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)


                    if (it.size == 1) {
                        // A single hit asks for up to five questions from the keyword group
                        // matching its title, with tags removed by Html.fromHtml. showRandom stays
                        // false, so there is no random fallback.
                        getExhibitProblem(Html.fromHtml(it.first().title).toString(), 5)
                    } else {
                        // The exhibit list is already shown; only the suggestions are skipped.
                        if (exhibitKeywordList.isEmpty()) return
                        val problems = mutableListOf<WelcomeQuestionBean>()
                        val subList: List<SearchBean> =
                            if (it.size > 5) it.subList(0, 5) else it
                        // For each of the up to five shown exhibits, every keyword group adds one
                        // random problem when any of its keywords occurs in the plain title.
                        // Example: three exhibits, where the first matches one group and the
                        // second matches two, give three suggestions. A group can add again for
                        // another exhibit.
                        for (searchBean in subList) {
                            exhibitKeywordList.forEach {
                                // 每个展品关键字组只取第一个匹配的关键字
                                for (word in it.keyword) {
                                    if (Html.fromHtml(searchBean.title).toString()
                                            .contains(word)
                                    ) {
                                        // Drops a problem equal to the raw title, then shuffles so
                                        // first() is a random pick.
                                        val randomProblems =
                                            it.problem.filter { it != searchBean.title }
                                                .shuffled()
                                        if (randomProblems.isNotEmpty()) {
                                            problems.add(
                                                WelcomeQuestionBean(
                                                    randomProblems.first()
                                                )
                                            )
                                        }
                                        break
                                    }
                                }
                            }
                        }

                        // With no group matching any title there is no question bubble, but the
                        // list is refreshed anyway.
                        if (problems.isNotEmpty()) {
                            talkData.add(
                                MultipleItem(
                                    MultipleItem.QUESTION_LIST,
                                    welcomeBean.text_5,
                                    null,
                                    null,
                                    problems
                                )
                            )
                        }

                        talkAdapter.setList(talkData)
                        var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                        linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
                    }
                }
            }
            override fun onError(code: Int, errorMsg: String) {
                // On this path no loading item was added, so the user's bubble simply has no
                // reply.
                showErrorDialog(this@TalkActivity, errorMsg)
            }
        }
        HttpManager.search(HttpSubscriber(back, lifecycle), 1, keyword)
    }


    /**
     * 向问答服务提问
     */
    private fun question(text: String, fromType: Int) {
        // The placeholder stays until the HTTP callback replaces it.
        talkData.add(loadingItem)
        talkAdapter.setList(talkData)
        var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
        linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)

        OkHttpTool.httpPostJson(
            URL_QA,
            JSONObject().put("chat", text.replace("\n", "")).toString()
        ) { isSuccess, code, result, exception ->
            run {
                if (isSuccess) {
                    // A success with a null result changes nothing, so the loading bubble stays.
                    if (result != null) {
                        log(result, "------question-----")
                        // UI changes are posted with runOnUiThread so they run on the main thread
                        // whichever thread delivers the callback.
                        runOnUiThread {
                            talkData.remove(loadingItem)
                            talkData.add(MultipleItem(MultipleItem.TEXT_LEFT, result))
                            talkAdapter.setList(talkData)
                            var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                            linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)

                            // Only a search that found nothing (fromType 1) gets follow-up
                            // suggestions, with random ones as the last resort.
                            if (fromType == 1) {
                                getExhibitProblem(text, 5, true)
                            }
                        }


                    }
                } else {
                    runOnUiThread {
                        talkData.remove(loadingItem)
                        talkData.add(MultipleItem(MultipleItem.TEXT_LEFT, welcomeBean.wxtsy))
                        talkAdapter.setList(talkData)
                        linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                        linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)

                        if (fromType == 1) {
                            getExhibitProblem(text, 5, true)
                        }

                        // The toast prefers the server result, then the exception message, then a
                        // fixed fallback.
                        toast(result ?: exception?.message ?: "网络错误，请稍后再试")
                    }
                }
            }
        }

    }


    /**
     * 根据关键词获取问题列表
     */
    private fun getExhibitProblem(text: String, num: Int, showRandom: Boolean = false) {
        // Without keyword groups there are no suggestions at all, not even the other-problem
        // fallback.
        if (exhibitKeywordList.isEmpty()) return
        // A return inside this inline forEach leaves the whole method. So only the first group
        // with a non-empty keyword list is examined, and only its first keyword; if no group has
        // keywords, nothing is added.
        exhibitKeywordList.forEach {
            if (it.keyword.isNotEmpty()) {
                // 只比较第一个有关键字的展品的首个关键字
                val word = it.keyword.first()
                if (text.contains(word)) {
                    // Problems equal to the asked text are dropped and the rest shuffled, so
                    // repeated calls give different picks.
                    val randomProblems = it.problem.filter { it != text }.shuffled()
                    val problems = mutableListOf<WelcomeQuestionBean>()

                    // Takes the first num shuffled problems: num 5 with 8 candidates gives 5, and
                    // 3 candidates give all 3.
                    if (randomProblems.size > num) {
                        for (i in 0..num - 1) {
                            problems.add(WelcomeQuestionBean(randomProblems[i]))
                        }
                    } else {
                        randomProblems.forEach {
                            problems.add(WelcomeQuestionBean(it))
                        }
                    }

                    if (problems.isNotEmpty()) {
                        talkData.add(
                            MultipleItem(
                                MultipleItem.QUESTION_LIST,
                                welcomeBean.text_5,
                                null,
                                null,
                                problems
                            )
                        )

                        talkAdapter.setList(talkData)
                        var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
                        linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
                    } else {
                        // The group matched but had no other problems, so fall back to a text
                        // search across all problems.
                        getOtherProblems(text, showRandom)
                    }
                    return
                }
                // The first keyword is not in the text, so fall back to searching all problems for
                // the text.
                getOtherProblems(text, showRandom)
                return
            }
        }
    }

    /**
     * 获取包含关键词的其他问题
     */
    private fun getOtherProblems(keyword: String, showRandom: Boolean) {
        // The pool is otherProblems plus every group's problems, deduplicated so repeated texts
        // count once.
        val list = mutableListOf<String>()
        list.addAll(otherProblems)
        exhibitKeywordList.forEach {
            if (it.problem.isNotEmpty()) {
                list.addAll(it.problem)
            }
        }
        val distinct = list.distinct()
        // Keeps problems that contain the keyword without being equal to it. Example: 12 distinct
        // texts with 7 matches give 5 random ones.
        val filter = distinct.filter { it.contains(keyword) && it != keyword }.shuffled()
        val problems = mutableListOf<WelcomeQuestionBean>()

        if (filter.size > 5) {
            for (i in 0..4) {
                problems.add(WelcomeQuestionBean(filter[i]))
            }
        } else {
            filter.forEach {
                problems.add(WelcomeQuestionBean(it))
            }
        }

        if (problems.isNotEmpty()) {
            talkData.add(
                MultipleItem(
                    MultipleItem.QUESTION_LIST,
                    welcomeBean.text_5,
                    null,
                    null,
                    problems
                )
            )
            talkAdapter.setList(talkData)
            var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
            linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
        } else if (showRandom) {
            // Random questions come only when showRandom is set, which is the path from question
            // with fromType 1.
            getRandomProblem(keyword)
        }
    }

    /**
     * 获取随机问题
     */
    private fun getRandomProblem(text: String) {
        // The pool is all otherProblems plus one random problem from each group that has any, so
        // each group has at most one entry.
        val list = mutableListOf<String>()
        list.addAll(otherProblems)
        exhibitKeywordList.forEach {
            if (it.problem.isNotEmpty()) {
                list.add(it.problem.shuffled().first())
            }
        }
        val mutableList = list.distinct().shuffled().toMutableList()
        // Drops the asked text if present; remove takes one occurrence, and distinct already left
        // at most one.
        mutableList.remove(text)
        val problems = mutableListOf<WelcomeQuestionBean>()
        // Takes min(size, 5): 3 entries give 3 and 9 give 5, while an empty pool gives an empty
        // subList.
        mutableList.subList(0, if (mutableList.size < 5) mutableList.size else 5).forEach {
            problems.add(WelcomeQuestionBean(it))
        }
        if (problems.isNotEmpty()) {
            talkData.add(
                MultipleItem(
                    MultipleItem.QUESTION_LIST,
                    welcomeBean.text_5,
                    null,
                    null,
                    problems
                )
            )
        }

        // The refresh and scroll run even when nothing was added.
        talkAdapter.setList(talkData)
        var linearLayoutManager = rvTalk.layoutManager as LinearLayoutManager
        linearLayoutManager.scrollToPositionWithOffset(talkData.size - 1, 0)
    }
}
