/*
 * Shows the recommended exhibits of one route in a list and loads them when the fragment becomes
 * visible while the adapter is still empty. newInstance packs a route id, a type and two
 * description strings into the arguments, and onCreate reads them back into fields. Those fields
 * feed the request, the list header and the map screen. On success the adapter gets the exhibits,
 * a header linking to a web route map, and a handler on the makeRoute button. On failure the
 * progress bar is hidden and an error dialog is shown. Loading looks up views through view!!, so
 * it must run only while the view exists.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.RecommendRouteAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteList
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.fragment.map2.MapActivity
import com.calvonex.smart.sxbwg.m.utils.log
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.jetbrains.anko.startActivity
import java.net.URLEncoder

class RecommendRouteFragment : BaseFragment() {

    /**
     * roadId is sent with the request and passed to MapActivity, while roadType only goes to
     * MapActivity. Both stay 0 when the arguments lack them.
     */
    private var roadId: Int = 0
    private var roadType: Int = 0
    private var desc1 = ""
    private var desc2 = ""

    /**
     * The adapter belongs to the fragment instance rather than its view, so loaded rows are still
     * there when a new view reattaches it in onViewCreated.
     */
    private val recommendAdapter by lazy { RecommendRouteAdapter(R.layout.layout_recommend_route_item) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments at all the fields keep their defaults. A missing string becomes ""
        // rather than null.
        arguments?.run {
            roadId = getInt(ID)
            roadType = getInt(TYPE)
            desc1 = getString(DESC1) ?: ""
            desc2 = getString(DESC2) ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend_route, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        this.view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = recommendAdapter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // An empty adapter means the next visibility loads again. This covers a failed request and
        // also a successful one that returned zero exhibits, since setNewInstance then leaves the
        // data empty.
        if (recommendAdapter.data.isEmpty()) {
            loadRecommendRoutes()
        }
    }

    private fun loadRecommendRoutes() {
        view!!.findViewById<MaterialProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // roadId selects the route being loaded. The fragment's lifecycle is handed to the
        // subscriber together with the callback.
        HttpManager.loadRecommendRoutes(HttpSubscriber(object : OnResultCallBack<RecommendRouteList>() {
            override fun onSuccess(result: RecommendRouteList) {
                view!!.findViewById<MaterialProgressBar>(R.id.progressBar).visibility = View.GONE
                // The adapter receives a mutable copy of the list, so later edits to its rows
                // leave result.exhibit_list as it is.
                recommendAdapter.setNewInstance(result.exhibit_list.toMutableList())
                recommendAdapter.addChildClickViewIds(R.id.img)
                // The listener captures this result and indexes result.exhibit_list with the
                // position it is given. Each later successful load installs a new listener over
                // its own result.
                recommendAdapter.setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.img) {
                        requireActivity().startActivity<PlayerActivity>(PlayerActivity.ID to result.exhibit_list[position].exhibit_id)
                    }
                }
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied to the header.
                val header = LayoutInflater.from(activity).inflate(R.layout.layout_route_header, null)
                val title = header.findViewById<View>(R.id.title) as TextView
                val subtitle = header.findViewById<View>(R.id.subtitle) as TextView
                val bgToMap = header.findViewById<View>(R.id.bgToMap)
                title.text = desc1
                subtitle.text = desc2
                bgToMap.setOnClickListener {
                    // The full exhibit list is serialised to JSON, URL-encoded and appended as the
                    // exhibitionList query value of the route-map URL.
                    requireActivity().startActivity<WebActivity>(
                        WebActivity.URL to (BASE_URL_TUPU + "relation/atalas/road?exhibitionList=" + URLEncoder.encode(JSONObject.toJSONString(
                            result.exhibit_list
                        ), "UTF-8")).log("路线图谱"),
                        WebActivity.TITLE to "路线图谱"
                    )
                }
                // The header is attached only after a successful load, so its title, subtitle and
                // map link never show before the data arrives. An earlier load's header is removed
                // first.
                recommendAdapter.removeAllHeaderView()
                recommendAdapter.addHeaderView(header)
                // This handler is attached only inside onSuccess. It starts the map screen with
                // the stored id and type, then sends a local broadcast with the action "dismiss".
                view!!.findViewById<TextView>(R.id.makeRoute).setOnClickListener {
                    requireActivity().startActivity<MapActivity>(MapActivity.ROADID to roadId, MapActivity.ROADTYPE to roadType)
                    LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(Intent("dismiss"))
                }
            }

            // The adapter stays as it was, so when it is still empty the next onSupportVisible
            // retries the request.
            override fun onError(errorCode: Int, errorMsg: String) {
                view!!.findViewById<MaterialProgressBar>(R.id.progressBar).visibility = View.GONE
                showErrorDialog(requireActivity(), errorMsg)
            }
        }, lifecycle), roadId)
    }

    companion object {

        private const val ID = "RecommendRouteFragment:ID"
        private const val TYPE = "RecommendRouteFragment:TYPE"

        private const val DESC1 = "RecommendRouteFragment:DESC1"
        private const val DESC2 = "RecommendRouteFragment:DESC2"

        /**
         * Each key is prefixed with the class name so it cannot collide with other entries in the
         * bundle. onCreate reads back exactly these four keys.
         */
        fun newInstance(id: Int, type: Int, desc1: String, desc2: String): RecommendRouteFragment {
            val fragment = RecommendRouteFragment()
            val bundle = Bundle()
            bundle.putInt(ID, id)
            bundle.putInt(TYPE, type)
            bundle.putString(DESC1, desc1)
            bundle.putString(DESC2, desc2)
            fragment.arguments = bundle
            return fragment
        }
    }
}
