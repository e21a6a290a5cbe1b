/*
 * Runs a search screen where a typed keyword and a category choice are sent through
 * HttpManager.search, and the results fill a list driven by SearchAdapter. onCreate runs initView
 * first, which wires the input, the category radio group and the list, and then initHistory, which
 * opens SearchHistoryDB and shows any saved keywords as tappable tags in a footer. Each search
 * that returns a non-empty list records its keyword both in historys and in the database. That
 * write needs searchHistoryDB to be set up, so initHistory must run before any request can
 * complete.
 */
package com.calvonex.smart.sxbwg.m.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.SearchAdapter
import com.calvonex.smart.sxbwg.m.base.BaseActivity
import com.calvonex.smart.sxbwg.m.bean.SearchBean
import com.calvonex.smart.sxbwg.m.repository.local.SearchHistoryDB
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.KeyBoardTool
import com.jaeger.library.StatusBarUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.toast

class SearchActivity : BaseActivity() {

    /**
     * Read lazily from the launching intent; a missing extra counts as false.
     */
    private val isFromWenChuang: Boolean by lazy {
        intent.getBooleanExtra(FROM_WENCHUANG, false)
    }

    lateinit var searchHistoryDB: SearchHistoryDB
    /**
     * Loaded from the database at startup and given by reference to the history TagAdapter, so it
     * is also the list used to skip duplicate keywords.
     */
    var historys = mutableListOf<String>()

    private val searchAdapter: SearchAdapter by lazy {
        SearchAdapter(R.layout.layout_search_result_item)
    }

    /**
     * Sent with every request and passed to the adapter with each result list.
     */
    var searchType = 4// 1-展品，2-文创，3-新闻资讯，4-全部

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        StatusBarUtil.setTranslucentForImageView(this, 0, topContainer)
        initView()
        initHistory()
    }

    private fun initView() {
        KeyBoardTool.openKeyboard(this, input)

        cancel.setOnClickListener {
            finish()
        }

        delete.setOnClickListener {
            input.setText("")
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    delete.visibility = View.VISIBLE
                } else {
                    delete.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) = Unit

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) = Unit
        })

        // Only the keyboard's search action triggers a request; returning false leaves the event
        // unconsumed.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchText = input.text.toString()
                when {
                    // isBlank rejects whitespace-only text here, so no request is made for it.
                    searchText.isBlank() -> toast("请输入内容")
                    else -> search(searchText)
                }
            }
            false
        }

        // Switching category re-runs the search for the current text; this uses isNotEmpty, so
        // text of only spaces does send a request.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.all -> searchType = 4
                R.id.exhibit -> searchType = 1
                R.id.wenchuan -> searchType = 2
                R.id.news -> searchType = 3
            }
            if (input.text.toString().isNotEmpty()){
                search(input.text.toString())
            }
        }

        resultRv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        resultRv.adapter = searchAdapter

        // Setting isChecked fires the radio listener above, but the input is still empty at this
        // point, so only searchType is set and no search starts.
        if (isFromWenChuang) {
            searchType = 2
            wenchuan.isChecked = true
        } else {
            all.isChecked = true
        }
    }

    fun search(keyword: String) {
        showLoadingDialog(this)
        HttpManager.search(HttpSubscriber(object : OnResultCallBack<List<SearchBean>>() {
            override fun onSuccess(list: List<SearchBean>) {
                hideLoadingDialog()
                // Uses searchType as it is when the response arrives.
                searchAdapter.setNewData(list, searchType)
                if (list.isEmpty()) {
                    searchAdapter.setEmptyView(LayoutInflater.from(this@SearchActivity)
                            .inflate(R.layout.layout_search_empty_view, null))
                } else {
                    // Once real results arrive, the history footer is taken off the list.
                    searchAdapter.removeAllFooterView()
                    // Only keywords that returned results are saved, and a keyword already in
                    // historys is not stored again.
                    if (!historys.contains(keyword)) {
                        historys.add(keyword)
                        searchHistoryDB.insertHistory(keyword)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(this@SearchActivity, errorMsg)
            }
        }, lifecycle), searchType, keyword)
    }

    private fun initHistory() {
        // Assigned here rather than at declaration; it must be set before the first successful
        // search writes to it.
        searchHistoryDB =
                SearchHistoryDB(this, SearchHistoryDB.DB_NAME, null, 1)
        historys.addAll(searchHistoryDB.queryAllHistory())
        // The history header is only built when stored history exists at startup; with none, no
        // footer or tags are added.
        if (historys.isNotEmpty()) {
            val inflater = LayoutInflater.from(this)
            val historyHeader = LayoutInflater.from(this)
                    .inflate(R.layout.layout_searchhistory_header, null)
            val historyTfLayout = historyHeader.findViewById<TagFlowLayout>(R.id.historyTfLayout)
            val deleteHistory = historyHeader.findViewById<ImageView>(R.id.deleteHistory)

            // The tags read straight from historys, so the adapter shows whatever that list holds.
            historyTfLayout.adapter = object : TagAdapter<String>(historys) {
                override fun getView(parent: FlowLayout, position: Int, s: String): View {
                    val tagTv = inflater.inflate(
                            R.layout.layout_search_tag,
                            historyTfLayout,
                            false
                    ) as TextView
                    tagTv.text = s
                    return tagTv
                }
            }

            deleteHistory.setOnClickListener {
                // Clears stored and in-memory history and hides the footer in one tap.
                searchHistoryDB.deleteAllHistory()
                historys.clear()
                searchAdapter.removeAllFooterView()
            }

            // Tapping a tag puts that keyword in the input and searches it under the current
            // category; returning true marks the tap as handled.
            historyTfLayout.setOnTagClickListener { view, position, parent ->
                input.setText(historys[position])
                search(historys[position])
                true
            }

            // The history header is shown as a footer of the results adapter.
            searchAdapter.addFooterView(historyHeader)
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard that initView opened whenever the screen pauses.
        KeyBoardTool.closeKeyboard(this, input)
    }

    companion object {
        /**
         * Intent extra key that, when true, opens the screen with the category set to 2.
         */
        const val FROM_WENCHUANG = "SearchActivity:FROM_WENCHUANG"
    }
}
