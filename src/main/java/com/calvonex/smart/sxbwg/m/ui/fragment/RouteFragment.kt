/*
 * Shows a dialog anchored to the bottom of the screen with one pager page per recommended route
 * title and tabs linked to that pager. The dialog closes from its close button or from a local
 * "dismiss" broadcast. init stores the page index to open in the arguments, and onCreateView reads
 * it. onActivityCreated starts the title request, and its success callback builds the adapter,
 * links the tabs and selects that index. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two must stay paired. show adds the fragment under a fresh tag each call,
 * first removing it if it is still added.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.flyco.tablayout.SlidingTabLayout
import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.RoutePagerAdapter
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.bean.RecommendRouteTitle
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.view.NoScrollViewPager
import com.othershe.nicedialog.Utils

class RouteFragment : DialogFragment() {

    /**
     * Index of the page selected once titles load. It stays -1 until onCreateView reads the
     * arguments, where a missing key yields 0.
     */
    private var roadType = -1
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var localBroadcastManager: LocalBroadcastManager

    companion object {
        /**
         * The key "roadType" must match the one read in onCreateView.
         */
        fun init(roadType: Int): RouteFragment {
            val args = Bundle()
            val fragment = RouteFragment()
            fragment.arguments = args
            args.putInt("roadType", roadType)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialog)
        initBroadcast()
    }

    /**
     * 初始化广播接收器
     */
    private fun initBroadcast() {
        //获取广播管理者的单例
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        //初始化广播接收器
        val intentFilter = IntentFilter()
        // A LocalBroadcastManager sender in the same process using this action closes the dialog
        // while the receiver is registered.
        intentFilter.addAction("dismiss")

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.equals("dismiss")) {
                    dismiss()
                }
            }
        }
        // Registration lasts from onCreate until onDestroy, not only while the dialog is on
        // screen.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        arguments?.run {
            roadType = getInt("roadType")
        }

        return inflater.inflate(R.layout.fragment_route, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Titles are requested only after the view exists, because the success callback looks up
        // the pager and tabs through requireView.
        loadRecommendRouteTitle()
    }

    override fun onStart() {
        super.onStart()
        isCancelable = true
        val window: Window? = dialog?.window
        if (window != null) {
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.dimAmount = 0.5f
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.width = Utils.getScreenWidth(context)
            // Example: a 2400-pixel-tall display gives an 1800-pixel dialog that spans the full
            // screen width.
            layoutParams.height = getScreenHeight(requireActivity()) * 3 / 4
            window.setWindowAnimations(R.style.DefaultAnimation)
            window.attributes = layoutParams
        }
    }


    /**
     * 获取路段标题
     * */
    private fun loadRecommendRouteTitle() {
        HttpManager.loadRecommendRouteTitle(HttpSubscriber(object : OnResultCallBack<List<RecommendRouteTitle>>() {
            override fun onSuccess(recommendRoute: List<RecommendRouteTitle>) {
                val map = recommendRoute.toMutableList()
                // A fixed extra entry with id 999 is appended, so the pager always has one page
                // more than the server returned, even when the list is empty.
                map.add(RecommendRouteTitle(999, "兴趣推荐路线", "完成推荐后显示时长", " 完成选择，为您智能推荐路线", 0, ""))
                requireView().findViewById<NoScrollViewPager>(R.id.pagerView).adapter = RoutePagerAdapter(childFragmentManager, App.instance, map)
                requireView().findViewById<SlidingTabLayout>(R.id.slidingTabs).setViewPager(requireView().findViewById<NoScrollViewPager>(R.id.pagerView))
                // This uses the server count, not the size of map. With 3 server titles there are
                // 4 pages and a limit of 3, which keeps every page alive from any position.
                requireView().findViewById<NoScrollViewPager>(R.id.pagerView).offscreenPageLimit = recommendRoute.size
                // roadType is used as a page index: 0 selects the first server title, and the
                // appended entry sits at index recommendRoute.size.
                requireView().findViewById<NoScrollViewPager>(R.id.pagerView).currentItem = roadType
            }

            override fun onError(code: Int, errorMsg: String) {
                // On failure no adapter is set, so the pager and tabs stay empty.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show()
            }
        }, lifecycle))
    }

    fun show(manager: FragmentManager): RouteFragment {
        val ft = manager.beginTransaction()
        // An added dialog is removed in a transaction of its own, run now, so it can be added anew.
        if (this.isAdded) {
            manager.beginTransaction().remove(this).commitNow()
        }
        // Using the current time as the tag gives each show call its own tag.
        ft.add(this, System.currentTimeMillis().toString())
        ft.commitAllowingStateLoss()
        // Returns the same instance so the call can be chained.
        return this
    }

    private fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销广播接收器
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }

}
