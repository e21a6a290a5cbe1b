/*
 * Shows a questionnaire introduction as HTML, loads the questionnaire list when the button is
 * tapped, and opens the tapped item in WebPrizeActivity with its URL and title. Tapping an item
 * records in isPrize whether it grants a draw. When the activity later receives an intent flagged
 * FROM_QUESTIONNAIRE, that flag picks the next step: a prize draw or the finish page. A won prize
 * leads to a form that sends name and phone with the prize's order_sn. A single ViewAnimator
 * switches between all these pages by child index.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.QuestionnaireAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.Prize
import com.calvonex.smart.sxbwg.m.bean.Questionnaire
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_questionnaire.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class QuestionnaireActivity : BaseActivity() {

    /**
     * Written on each item tap and read in onNewIntent; until an item is tapped it stays false, so
     * a returning intent leads to the finish page.
     */
    private var isPrize = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置布局
        setContentView(R.layout.activity_questionnaire)
        //设置渐变状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        //设置标题
        titleTx.text = "问卷调查"
        backBtn.setOnClickListener { finish() }

        // Set once here; each successful load assigns a new adapter.
        rv.layoutManager = LinearLayoutManager(this)

        //重试
        retryTx.setOnClickListener { getQuestionnaire() }

        btnQuestionnaire.setOnClickListener {
            getQuestionnaire()
        }
        // Only the introduction loads at start; the list waits for a tap.
        getQuestionnaireDesc()
    }

    /**
     * A null intent or a missing or false flag resets to child 0; only a true flag continues to
     * the draw or the finish page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("FROM_QUESTIONNAIRE", false) == true) {
            // Uses the isPrize value set by the item tapped before leaving.
            if (isPrize) { //是否有抽奖机会
                luckDraw()
            } else {
                viewAnimator.displayedChild = 4
                btnQuestionnaireFinish.setOnClickListener { finish() }
            }
        } else {
            viewAnimator.displayedChild = 0
        }
    }

    /**
     * 抽奖
     */
    private fun luckDraw() {
        val callBack = object : OnResultCallBack<Prize>() {
            override fun onSuccess(data: Prize) {
                viewAnimator.displayedChild = 3
                tvQuestionnairePrizeNum.text = "中奖编号：${data.order_sn}"
                tvQuestionnairePrizeTime.text = "中奖时间：${data.add_time}"
                // The listener holds this prize's order_sn, so the form submits the number shown
                // on screen.
                btnQuestionnaireSubmit.setOnClickListener {
                    addPrizeInfo(data.order_sn)
                }
                // Tapping the prize container hides the soft keyboard through the tapped view's
                // window token.
                clQuestionnairePrizeParent.setOnClickListener { view ->
                    val inputManager: InputMethodManager = getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }

            // Any draw error leads to the same finish page, child 4, as having no draw chance.
            override fun onError(code: Int, errorMsg: String) {
                viewAnimator.displayedChild = 4
                btnQuestionnaireFinish.setOnClickListener { finish() }
            }
        }
        HttpManager.luckDraw(HttpSubscriber(callBack, lifecycle))
    }

    /**
     * 提交中奖人信息
     */
    private fun addPrizeInfo(order_sn: String) {
        val callBack = object : OnResultCallBack<Any>() {
            override fun onSuccess(data: Any) {
                toast("提交成功")
                finish()
                finish()
            }

            // On error it only shows a toast, so the form stays open and can be submitted again.
            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        val subscriber = HttpSubscriber(callBack, lifecycle)
        // Both fields are read and trimmed at tap time; blank values are not checked here.
        val userName = etQuestionnaireName.text.toString().trim()
        val userPhone = etQuestionnairePhoneNumber.text.toString().trim()
        HttpManager.addPrizeInfo(subscriber, order_sn, userName, userPhone)
    }

    /**
     * 获取问卷调查
     */
    private fun getQuestionnaire() {
        // Connectivity only chooses the displayed child: offline shows child 2, but the request is
        // still sent and its error shows a dialog.
        if (isConnected()) {
            viewAnimator.displayedChild = 1
        } else {
            viewAnimator.displayedChild = 2
        }

        showLoadingDialog(this)
        val callBack = object : OnResultCallBack<List<Questionnaire>>() {
            override fun onSuccess(data: List<Questionnaire>) {
                hideLoadingDialog()
                // The adapter gets a mutable copy, while the click handler indexes the original
                // data by position; the two line up while the adapter list is left unchanged.
                val baseQuickAdapter = QuestionnaireAdapter(
                        R.layout.item_questionnaire,
                        data.toMutableList())
                rv.adapter = baseQuickAdapter
                baseQuickAdapter.setOnItemClickListener { adapter, view, position ->
                    isPrize = data[position].is_prize == 1
                    val url = data[position].url
                    val name = data[position].title
                    startActivity<WebPrizeActivity>(
                            WebActivity.URL to url,
                            WebActivity.TITLE to name
                    )
                }
                baseQuickAdapter.setEmptyView(R.layout.common_no_data)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                // Both outcomes hide the loading dialog opened above before anything else.
                showErrorDialog(this@QuestionnaireActivity, errorMsg)
            }
        }
        val subscriber = HttpSubscriber(callBack, lifecycle)
        HttpManager.questionnaire(subscriber)
    }

    /**
     * 获取问卷调查简介
     */
    private fun getQuestionnaireDesc() {
        showLoadingDialog(this)
        val callBack = object : OnResultCallBack<String>() {
            override fun onSuccess(data: String) {
                hideLoadingDialog()
                // The scrollbar is turned off and the background made transparent, so the layout
                // behind shows through the text.
                wbQuestionnaireDesc.isVerticalScrollBarEnabled = false
                wbQuestionnaireDesc.setBackgroundColor(Color.TRANSPARENT)
                // The server text goes into the paragraph unescaped, so any markup in it is
                // rendered as HTML. Loaded as is, so a "%" or "#" in it is not read as a URL escape.
                wbQuestionnaireDesc.loadDataWithBaseURL(null, "<html><head></head><body><p style=\"text-align:justify;font-size:16px;line-height:1.4rem;color:rgba(90,49,22,1);\">%s</p></body></html>".format(data), "text/html", "utf-8", null)
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@QuestionnaireActivity, errorMsg)
            }
        }
        val subscriber = HttpSubscriber(callBack, lifecycle)
        HttpManager.questionnaireDesc(subscriber)
    }
}
