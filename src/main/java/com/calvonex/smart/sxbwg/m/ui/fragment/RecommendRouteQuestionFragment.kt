/*
 * Fragment that either asks a set of route questions or shows the exhibit route recommended from
 * the answers. onCreate reads the road id, type and two header texts from the arguments.
 * onViewCreated then checks the shared routeQuestionAnswer string. When it is blank, loadProblem
 * fetches and lists the questions. Otherwise it parses the saved answers into answerList and calls
 * getRoadByProblem directly. Confirming the questions fills answerList and calls getRoadByProblem,
 * which posts the answers, lists the returned exhibits and wires the map, web and write-again
 * buttons; write-again clears the saved answers and goes back to loadProblem.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.RecommendRouteAdapter
import com.calvonex.smart.sxbwg.m.adapter.RecommendRouteQuestionAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.routeQuestionAnswer
import com.calvonex.smart.sxbwg.m.bean.AnswerBean
import com.calvonex.smart.sxbwg.m.bean.QuestionList
import com.calvonex.smart.sxbwg.m.bean.QuestionWithOrder
import com.calvonex.smart.sxbwg.m.bean.RouteByQuestion
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.map2.MapActivity
import com.calvonex.smart.sxbwg.m.utils.log

import kotlinx.android.synthetic.main.fragment_recommend_route_question.*

import org.jetbrains.anko.startActivity
import java.net.URLEncoder

class RecommendRouteQuestionFragment : BaseFragment() {

    companion object {
        /**
         * Argument keys. newInstance writes them and onCreate reads them back, so both sides must
         * use these same constants.
         */
        private val ID = "RecommendRouteFragment:ID"
        private val TYPE = "RecommendRouteFragment:TYPE"
        private val DESC1 = "RecommendRouteFragment:DESC1"
        private val DESC2 = "RecommendRouteFragment:DESC2"

        /**
         * Packs the values into the fragment's arguments Bundle instead of constructor parameters,
         * so the framework can restore them when it recreates the fragment.
         */
        fun newInstance(id: Int, type: Int, desc1: String, desc2: String): RecommendRouteQuestionFragment {
            val args = Bundle()
            val fragment = RecommendRouteQuestionFragment()
            args.putInt(ID, id)
            args.putInt(TYPE, type)
            args.putString(DESC1, desc1)
            args.putString(DESC2, desc2)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * roadId is sent with the question request, and both roadId and roadType are passed on to
     * MapActivity.
     */
    private var roadId = 0
    private var roadType = 0
    /**
     * Rebuilt on each go-route tap as comma-separated exhibit ids with a trailing comma, e.g. ids
     * 3 and 7 give "3,7,".
     */
    private var exhibits = ""

    private var desc1 = ""
    private var desc2 = ""

    private val recommendAdapter by lazy {
        RecommendRouteAdapter(
            R.layout.layout_recommend_route_item
        )
    }

    private val questionAdapter by lazy {
        RecommendRouteQuestionAdapter()
    }

    /**
     * Holds entries of the form "key_value", sent inside AnswerBean and saved as JSON once a route
     * is returned.
     */
    private var answerList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        arguments?.let {

            roadId = it.getInt(ID)
            roadType = it.getInt(TYPE)
            // A missing string falls back to empty, so the header texts are never null.
            desc1 = it.getString(DESC1) ?: ""
            desc2 = it.getString(DESC2) ?: ""

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_recommend_route_question, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // A blank saved value means no earlier answers, so the questions are shown; any other
        // value is reused to fetch the route again.
        if (routeQuestionAnswer.isBlank()) {
            loadProblem()
        } else {
            val gson: Gson = GsonBuilder().setLenient().create()
            val listType = object : TypeToken<MutableList<String>>() {}.type

            // The parsed JSON replaces the answerList instance rather than filling the old one.
            answerList = gson.fromJson(routeQuestionAnswer, listType)
            getRoadByProblem()
        }

        recycleView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recycleView.adapter = recommendAdapter


        rvQuestion.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvQuestion.adapter = questionAdapter

    }

    private fun loadProblem() {

        // Question mode: the question list is shown, the route list is hidden, and the spinner
        // stays until the response arrives.
        progressBar.visibility = View.VISIBLE
        recycleView.visibility = View.GONE
        rvQuestion.visibility = View.VISIBLE
        HttpManager.roadProblem(HttpSubscriber(object : OnResultCallBack<List<QuestionList>>() {
            override fun onSuccess(t: List<QuestionList>) {
                progressBar.visibility = View.GONE
                val lt = arrayListOf<QuestionWithOrder>()
                // Order numbers start at 1. For three questions, orders 1, 2 and 3 are paired with
                // t[0], t[1] and t[2].
                for (i in 1..t.size) {
                    lt.add(QuestionWithOrder(i, t[i - 1]))
                }
                questionAdapter.setList(lt)
                btnConfirm.visibility = View.VISIBLE
                btnConfirm.setOnClickListener {
                    // Confirm only proceeds when the adapter's answerMap has at least as many
                    // entries as there are loaded questions.
                    if (questionAdapter.answerMap.size < t.size) {
                        Toast.makeText(requireContext(), "请先回答问题", Toast.LENGTH_SHORT)
                            .show()
                        return@setOnClickListener
                    }
                    // The list is rebuilt from scratch. A map entry with key 2 and value 5 becomes
                    // "2_5", and entries follow the map's iteration order.
                    answerList.clear()
                    questionAdapter.answerMap.forEach {
                        answerList.add("${it.key}_${it.value}")
                    }
                    // Emptying the map means a later write-again round starts with no answers.
                    questionAdapter.answerMap.clear()
                    getRoadByProblem()
                }
                // The old header is removed first, so reloading the questions does not stack
                // headers.
                questionAdapter.removeAllHeaderView()
                val headerView = LayoutInflater.from(activity).inflate(R.layout.layout_route_header, null)
                val title = headerView.findViewById<TextView>(R.id.title)
                val subtitle = headerView.findViewById<TextView>(R.id.subtitle)
                val bgToMap = headerView.findViewById<View>(R.id.bgToMap)
                // The map shortcut is hidden in question mode; the header shows the two texts
                // passed in at creation.
                bgToMap.visibility = View.GONE
                title.text = desc1
                subtitle.text = desc2
                questionAdapter.addHeaderView(headerView)
            }

            override fun onError(code: Int, errorMsg: String) {
                // On failure the spinner is hidden and the server's message is shown in a dialog.
                progressBar.visibility = View.GONE
                showErrorDialog(requireActivity(), errorMsg)
            }
        }, lifecycle), roadId)
    }

    private fun getRoadByProblem() {

        // Route mode: the reverse of the visibility switch in loadProblem.
        progressBar.visibility = View.VISIBLE
        rvQuestion.visibility = View.GONE
        recycleView.visibility = View.VISIBLE
        HttpManager.getRoadByProblem(HttpSubscriber(object : OnResultCallBack<RouteByQuestion>() {
            override fun onSuccess(t: RouteByQuestion) {
                progressBar.visibility = View.GONE
                // Kept, so the next visit shows this route without asking again.
                routeQuestionAnswer = Gson().toJson(answerList)
                // INVISIBLE rather than GONE keeps the confirm button's space in the layout.
                btnConfirm.visibility = View.INVISIBLE
                btnGoRoute.visibility = View.VISIBLE
                btnWriteAgain.visibility = View.VISIBLE
                // Replaces the adapter's data with the returned exhibits. Tapping an item's image
                // opens PlayerActivity for the exhibit at that position.
                recommendAdapter.setNewInstance(t.exhibit_list.toMutableList())
                recommendAdapter.addChildClickViewIds(R.id.img)
                recommendAdapter.setOnItemChildClickListener { _, view, position ->

                    when (view.id) {
                        R.id.img -> {

                            requireActivity().startActivity<PlayerActivity>(PlayerActivity.ID to t.exhibit_list[position].exhibit_id)

                        }
                    }
                }

                // As in loadProblem, this clears any previous header before the route header is
                // added.
                recommendAdapter.removeAllHeaderView()
                val headerView = LayoutInflater.from(activity).inflate(R.layout.layout_route_header, null)
                val title = headerView.findViewById<TextView>(R.id.title)
                val subtitle = headerView.findViewById<TextView>(R.id.subtitle)
                val bgToMap = headerView.findViewById<View>(R.id.bgToMap)
                bgToMap.visibility = View.VISIBLE
                // The header shows the route's visit_hour and a fixed subtitle. The map shortcut
                // is visible here, unlike in question mode.
                title.text = "时长${t.visit_hour}"
                subtitle.text = "依据您的选择，为您智能推荐的路线"
                bgToMap.setOnClickListener {
                    var url = ""
                    t.exhibit_list.forEach {
                        url += "{label:'${it.title}',image:'${BASE_URL_ORIGIN_IMG + it.circle_list_limg}'},"
                    }
                    // The exhibit list is serialized to JSON with fastjson, URL-encoded and placed in
                    // the query string. The URL is logged under the "路线图谱" tag before it is opened.
                    requireActivity().run {
                        startActivity<WebActivity>(
                            WebActivity.URL to "${BASE_URL_TUPU}relation/atalas/road?exhibitionList=${
                                URLEncoder.encode(JSONObject.toJSONString(
                                    t.exhibit_list
                                ), "UTF-8")
                            }".log("路线图谱"), WebActivity.TITLE to "路线图谱"
                        )
                    }
                }
                recommendAdapter.addHeaderView(headerView)

                // Builds the id string from the current route and opens MapActivity with it and
                // the road id and type.
                btnGoRoute.setOnClickListener {

                    exhibits = ""
                    t.exhibit_list.forEach {

                        exhibits += "${it.exhibit_id},"

                    }

                    requireActivity().run {

                        startActivity<MapActivity>(
                            MapActivity.ROADID to roadId,
                            MapActivity.ROADTYPE to roadType,
                            MapActivity.EXHIBITS to exhibits
                        )

                    }

                    // This local broadcast reaches only receivers registered in this app for the
                    // "dismiss" action.
                    LocalBroadcastManager.getInstance(requireActivity())
                        .sendBroadcast(Intent("dismiss"))
                }

                // Reloads the questions and clears both the saved answers and answerList, so the
                // next visit starts from the questions.
                btnWriteAgain.setOnClickListener {
                    loadProblem()
                    routeQuestionAnswer = ""
                    answerList.clear()
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                // Same handling as the question request: hide the spinner and show the error
                // message in a dialog.
                progressBar.visibility = View.GONE
                showErrorDialog(requireActivity(), errorMsg)
            }
        }, lifecycle), AnswerBean(answerList))
    }

}
