/*
 * Collects an age bracket, an education level, a sex and a free-text answer, then submits them
 * through HttpManager.modifyAge. On creation it requests the age and education option lists. Each
 * success callback stores its list and wires a CustomSpinner that stays hidden until its TextView
 * is tapped and hides again once it closes or a choice is made. The picked age id is kept on the
 * age TextView's tag and the education is read from its TextView's text, so modifyAge takes every
 * input from the views rather than from fields.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.AgeListBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.view.CustomSpinner
import com.jaeger.library.StatusBarUtil
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AgeActivity : BaseActivity() {

    /**
     * Set only in the age-list success callback. It is read only by the age spinner's listener,
     * which showAgeList installs after that assignment, so it is initialised before any read.
     */
    private lateinit var ageListBean: AgeListBean
    /**
     * Holds the titles from getSelfStrings. They serve as the age spinner's adapter data and as
     * the key for finding an age_id. An empty list means the options have not loaded yet.
     */
    private var ageList: List<String> = ArrayList()
    private var educationList: List<String> = ArrayList()
    /**
     * These flags let each spinner ignore its first onItemSelected call. They are cleared once and
     * never reset for this activity instance.
     */
    private var isFirstSpinnerAge = true
    private var isFirstSpinnerEducation = true

    companion object {

        const val KEY_INTENT_EMAIL = "KEY_INTENT_EMAIL"
        const val KEY_INTENT_PASSWORD = "KEY_INTENT_PASSWORD"

        /**
         * Used as the request code in open, so the calling activity receives it in
         * onActivityResult.
         */
        const val REQUEST_REGISTER = 123
        const val RESULT_REGISTER = 456

        // 自定义打开方法
        fun open(activity: Activity, email: String, pwd: String) {
            activity.startActivityForResult<AgeActivity>(
                REQUEST_REGISTER,
                KEY_INTENT_EMAIL to email,
                KEY_INTENT_PASSWORD to pwd
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age)
        StatusBarUtil.setTransparent(this)

        //后退
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        //提交
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            modifyAge()
        }
        //忽略
        findViewById<Button>(R.id.btnSkip).setOnClickListener {
            finish()
        }
        //选择学历
        findViewById<TextView>(R.id.tvEducation).setOnClickListener {
            // When the list has not arrived, or its request failed, a tap shows a toast and
            // requests the list again instead of opening an empty spinner.
            if (educationList.isEmpty()) {
                toast("数据加载中，请稍后再试")
                getEducationList()
                return@setOnClickListener
            }
            // The spinner stays GONE while the TextView shows the value. Making it visible and
            // calling performClick opens its dropdown directly.
            findViewById<CustomSpinner>(R.id.spinnerEducation).visibility = View.VISIBLE
            findViewById<CustomSpinner>(R.id.spinnerEducation).performClick()
        }
        //选择年龄
        findViewById<TextView>(R.id.tvEditAge).setOnClickListener {
            if (ageList.isEmpty()) {
                toast("数据加载中，请稍后再试")
                getAgeList()
                return@setOnClickListener
            }
            findViewById<CustomSpinner>(R.id.spinnerAge).visibility = View.VISIBLE
            findViewById<CustomSpinner>(R.id.spinnerAge).performClick()
        }


        getAgeList()
        getEducationList()
    }

    private fun getAgeList() {
        val back = object : OnResultCallBack<AgeListBean>() {
            override fun onError(code: Int, errorMsg: String) {
                Log.e("AgeActivity", errorMsg)
            }

            override fun onSuccess(t: AgeListBean) {
                ageListBean = t
                ageList = t.getSelfStrings()
                showAgeList()
            }

        }
        // The callback is wrapped together with this activity's lifecycle before the request is
        // issued.
        HttpManager.getAgeList(HttpSubscriber(back, lifecycle))
    }

    private fun showAgeList() {
        // Each row uses item_custom_spinner, and the string is placed in its tvContent view.
        findViewById<CustomSpinner>(R.id.spinnerAge).adapter = ArrayAdapter<String>(
            this,
            R.layout.item_custom_spinner,
            R.id.tvContent,
            ageList
        )
        // Closing the dropdown hides the spinner again, whether or not a new item was picked.
        findViewById<CustomSpinner>(R.id.spinnerAge).setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerClosed() {
                findViewById<CustomSpinner>(R.id.spinnerAge).visibility = View.GONE
            }

            override fun onSpinnerOpened() {

            }
        })
        findViewById<CustomSpinner>(R.id.spinnerAge).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                findViewById<CustomSpinner>(R.id.spinnerAge).visibility = View.GONE
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The spinner's first layout reports its initial item before anything is picked.
                if (isFirstSpinnerAge) {
                    isFirstSpinnerAge = false
                    return
                }
                findViewById<TextView>(R.id.tvEditAge).text = ageList[position]
                // The stored id comes from the first audlt_list entry whose title equals the
                // picked string. If two entries share a title, the first one's age_id wins.
                findViewById<TextView>(R.id.tvEditAge).tag = ageListBean.audlt_list.first { it.title == ageList[position] }.age_id
                findViewById<CustomSpinner>(R.id.spinnerAge).visibility = View.GONE
            }
        }
    }

    private fun getEducationList() {
        val back = object : OnResultCallBack<List<String>>() {
            override fun onError(code: Int, errorMsg: String) {
                Log.e("AgeActivity", errorMsg)
            }

            override fun onSuccess(t: List<String>) {
                educationList = t
                showEducationList()
            }

        }
        HttpManager.getEducationList(HttpSubscriber(back, lifecycle))
    }

    private fun showEducationList() {
        findViewById<CustomSpinner>(R.id.spinnerEducation).adapter = ArrayAdapter<String>(
            this,
            R.layout.item_custom_spinner,
            R.id.tvContent,
            educationList
        )
        findViewById<CustomSpinner>(R.id.spinnerEducation).setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerClosed() {
                findViewById<CustomSpinner>(R.id.spinnerEducation).visibility = View.GONE
            }

            override fun onSpinnerOpened() {

            }
        })
        findViewById<CustomSpinner>(R.id.spinnerEducation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                findViewById<CustomSpinner>(R.id.spinnerEducation).visibility = View.GONE
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // This is the same first-call skip as the age spinner, tracked with its own flag.
                if (isFirstSpinnerEducation) {
                    isFirstSpinnerEducation = false
                    return
                }
                // Unlike age, only the display text is kept, and modifyAge sends exactly this
                // text.
                findViewById<TextView>(R.id.tvEducation).text = educationList[position]
                findViewById<CustomSpinner>(R.id.spinnerEducation).visibility = View.GONE
            }
        }
    }

    private fun modifyAge() {
        // A null tag means no age was picked. In that case "" is sent, so ageId is an empty string
        // rather than "null".
        val ageId = (findViewById<TextView>(R.id.tvEditAge).tag ?: "").toString()
        // "1" is sent only when rbMale is checked. Any other state, including no selection, sends
        // "2".
        val sex = if (findViewById<RadioButton>(R.id.rbMale).isChecked) "1" else "2"
        val education = (findViewById<TextView>(R.id.tvEducation).text ?: "").toString()
        val like = findViewById<EditText>(R.id.etLike).text.toString()
        showLoadingDialog(this)
        // The arguments go in this order: ageId, a fixed empty string, sex, education, like.
        HttpManager.modifyAge(
            HttpSubscriber(object : OnResultCallBack<String>() {
                override fun onSuccess(t: String) {
                    hideLoadingDialog()
                    showSuccessDialog(this@AgeActivity, "感谢您的填写")
                    // The activity finishes right after showing the success dialog, and no result
                    // is set before it closes.
                    finish()
                }

                override fun onError(code: Int, errorMsg: String) {
                    hideLoadingDialog()
                    showErrorDialog(this@AgeActivity, errorMsg)
                }

            }, lifecycle),
            ageId,
            "",
            sex,
            education,
            like
        )
    }

}
