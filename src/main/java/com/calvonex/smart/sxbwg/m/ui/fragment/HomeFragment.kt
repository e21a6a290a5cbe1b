/*
 * Builds the home screen: it wires navigation buttons to activities and fills a banner and three
 * horizontal lists from one home-routes request. onViewCreated sets the click listeners and
 * attaches the three lazily created adapters to their RecyclerViews, and onResume then calls
 * loadHomeRoutes, so the request runs again each time the fragment resumes. loadHomeRoutes picks
 * the retry panel or the data panel from connectivity, shows a loading dialog and sends the
 * request. On success it rebinds the banner and adapters to the new response, with click handlers
 * that read from that same response; on a timeout or no-connection error it falls back to the
 * retry panel.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calvonex.smart.sxbwg.m.R
import com.calvonex.smart.sxbwg.m.adapter.HomeExhibitionQingTongAdapter
import com.calvonex.smart.sxbwg.m.adapter.HomeExhibitionRouteAdapter
import com.calvonex.smart.sxbwg.m.adapter.HomeRecommendRouteAdapter
import com.calvonex.smart.sxbwg.m.adapter.ImageTitleAdapter
import com.calvonex.smart.sxbwg.m.base.BASE_URL_H5
import com.calvonex.smart.sxbwg.m.base.BASE_URL_ORIGIN_IMG
import com.calvonex.smart.sxbwg.m.base.BASE_URL_TUPU
import com.calvonex.smart.sxbwg.m.base.BaseFragment
import com.calvonex.smart.sxbwg.m.base.isConnected
import com.calvonex.smart.sxbwg.m.bean.BannerList
import com.calvonex.smart.sxbwg.m.bean.HomeRouteBean
import com.calvonex.smart.sxbwg.m.bean.QingTongListBean
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.exception.ApiException
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.ui.activity.EducateMainActivity
import com.calvonex.smart.sxbwg.m.ui.activity.ExhibitionDetailActivity
import com.calvonex.smart.sxbwg.m.ui.activity.HotActivity
import com.calvonex.smart.sxbwg.m.ui.activity.PlayerActivity
import com.calvonex.smart.sxbwg.m.ui.activity.QingTongListActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SearchActivity
import com.calvonex.smart.sxbwg.m.ui.activity.SocialActivity
import com.calvonex.smart.sxbwg.m.ui.activity.TalkActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WebActivity
import com.calvonex.smart.sxbwg.m.ui.activity.WenCActivity
import com.calvonex.smart.sxbwg.m.utils.log

import hd.smart.banner.Banner
import hd.smart.banner.indicator.RectangleIndicator

import org.jetbrains.anko.startActivity

class HomeFragment: BaseFragment(){
    /**
     * Adapters belong to the fragment, not the view, and are created on first access, so one
     * instance is reattached to each new RecyclerView in onViewCreated and each load replaces its
     * data.
     */
    private val recommendAdapter by lazy {  HomeRecommendRouteAdapter(R.layout.layout_home_recommendroute_item) }
    private val exhibitionAdapter by lazy {  HomeExhibitionRouteAdapter(R.layout.layout_home_exhibitionroute_item) }
    private val qingtongAdapter by lazy {  HomeExhibitionQingTongAdapter(R.layout.layout_home_exhibition_qingtong_item) }

    companion object {
        /**
         * The arguments bundle stays empty; nothing in this class reads from it.
         */
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.bgHomeGoTalk).setOnClickListener { requireActivity().startActivity<TalkActivity>() }
        view.findViewById<ImageView>(R.id.btnTotalMap).setOnClickListener {
            // The URL is built by string concatenation and passed through the project's log
            // helper, whose result is used as the extra.
            requireActivity().startActivity<WebActivity>(
            WebActivity.URL to (BASE_URL_TUPU+"/relation/atalas/total").log("--------------"),
            WebActivity.TITLE to "知识图谱"
        ) }
        //AR导览
        view.findViewById<ImageView>(R.id.arBtn).setOnClickListener {
            requireActivity().startActivity<WebActivity>(
                WebActivity.URL to BASE_URL_H5+"h5/constructing.html",
                WebActivity.TITLE to "AR导览"
            )
        }
        //图像识别
        view.findViewById<ImageView>(R.id.photoBtn).setOnClickListener {
            requireActivity().startActivity<SearchActivity>()
        }

        //服务指南
        view.findViewById<TextView>(R.id.zhinanBtn).setOnClickListener {
            requireActivity().startActivity<SocialActivity>()
        }
        //文创
        view.findViewById<TextView>(R.id.newsBtn).setOnClickListener {
            requireActivity().startActivity<WenCActivity>()
        }
        //教育活动
        view.findViewById<TextView>(R.id.activityBtn).setOnClickListener {
            requireActivity().startActivity<EducateMainActivity>()
        }
        //重试按钮
        view.findViewById<TextView>(R.id.retryTx).setOnClickListener {
            // Retrying reruns the whole load, including the connectivity check that decides which
            // panel is visible.
            loadHomeRoutes()
        }
        //推荐观赏路线
        view.findViewById<TextView>(R.id.recommendHd).setOnClickListener{
            // TYPE 2 here and TYPE 1 for the basic display header are the only values that tell
            // HotActivity which list to show; the titles are display text only.
            requireActivity().startActivity<HotActivity>(
                HotActivity.TITLE to "文物展示",
                HotActivity.TYPE to 2
            )
        }
        //基本陈列路线
        view.findViewById<TextView>(R.id.exhibitionHd).setOnClickListener {
            requireActivity().startActivity<HotActivity>(
                HotActivity.TITLE to "基本陈列",
                HotActivity.TYPE to 1
            )
        }

        // Each list gets its own horizontal LinearLayoutManager, because a layout manager cannot
        // be shared between RecyclerViews.
        view.findViewById<RecyclerView>(R.id.recommendRv).layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.HORIZONTAL,false)
        view.findViewById<RecyclerView>(R.id.recommendRv).adapter = recommendAdapter
        view.findViewById<RecyclerView>(R.id.exhibitionRv).layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.HORIZONTAL,false)
        view.findViewById<RecyclerView>(R.id.exhibitionRv).adapter = exhibitionAdapter
        view.findViewById<RecyclerView>(R.id.qingtongRv).layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.HORIZONTAL,false)
        view.findViewById<RecyclerView>(R.id.qingtongRv).adapter = qingtongAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than once in onViewCreated refreshes the data on first display and
        // after returning from any activity launched from this screen.
        loadHomeRoutes()
    }

    private fun  loadHomeRoutes(){
        // Connectivity only sets panel visibility; the loading dialog and request below run either
        // way, and an offline failure is then handled in onError.
        if (isConnected()){
            requireView().findViewById<LinearLayout>(R.id.retryPanel).visibility = View.GONE
            requireView().findViewById<ScrollView>(R.id.dataPanel).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.retryPanel).visibility = View.VISIBLE
            requireView().findViewById<ScrollView>(R.id.dataPanel).visibility = View.GONE
        }
        showLoadingDialog(requireActivity())
        // The fragment's lifecycle is handed to the subscriber along with the callback.
        HttpManager.loadHomeRoutes(HttpSubscriber(object : OnResultCallBack<HomeRouteBean>() {
            override fun onSuccess(t: HomeRouteBean) {
                // Both callbacks call requireView, so the fragment's view must still exist when
                // the response arrives.
                hideLoadingDialog()
                //展示blanner
                val banner = requireView().findViewById<Banner<BannerList, ImageTitleAdapter>>(R.id.banner)

                // These prefixed URLs are only counted, to choose the banner's visibility: three
                // banners give size 3 and VISIBLE, and an empty banner_list gives GONE.
                val blannerImgs = mutableListOf<String>()
                t.banner_list.forEach {
                    blannerImgs.add(BASE_URL_ORIGIN_IMG + it.list_img)
                }
                val adapter = ImageTitleAdapter(t.banner_list as MutableList<BannerList>)
                // The handler indexes the response's banner_list by position. It passes the title
                // as title, subtitle and description, and passes list_img without the
                // BASE_URL_ORIGIN_IMG prefix.
                adapter.setOnBannerListener { data, position ->
                    requireActivity().startActivity<WebActivity>(
                        WebActivity.URL to t.banner_list[position].html_url,
                        WebActivity.TITLE to t.banner_list[position].title,
                        WebActivity.SUBTITLE to t.banner_list[position].title,
                        WebActivity.SHARE to true,
                        WebActivity.DESC to t.banner_list[position].title,
                        WebActivity.IMG to t.banner_list[position].list_img
                    )
                }

                // One observer per banner view, released with the view: only the first load of
                // this view adds it.
                if (banner.adapter == null) {
                    banner.addBannerLifecycleObserver(viewLifecycleOwner)
                }
                // setAdapter returns the banner, so the indicator is set on the same object in one
                // chained statement.
                banner.setAdapter(adapter)
                    .indicator = RectangleIndicator(activity)
                banner.setIndicatorSpace(7)
                // The indicator gravity is passed as a raw constant from the banner library.
                banner.setIndicatorGravity(2)
                // A selected dot is 31 wide and an unselected one 12, so the current page reads as
                // a longer bar.
                banner.setIndicatorSelectedWidth(31)
                banner.setIndicatorNormalWidth(12)
                banner.setIndicatorHeight(12)
                // 0x66 alpha makes unselected dots about 40% opaque white against fully opaque
                // white for the selected one.
                banner.setIndicatorNormalColor(Color.parseColor("#66FFFFFF"))
                banner.setIndicatorSelectedColor(Color.parseColor("#FFFFFF"))
                // A radius of 6 is half the height of 12, which rounds the ends of each dot fully.
                banner.setIndicatorRadius(6)
                if (blannerImgs.size > 0){
                    requireView().findViewById<Banner<*,*>>(R.id.banner).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<Banner<*,*>>(R.id.banner).visibility = View.GONE
                }
                //展示首页推荐路线
                recommendAdapter.setNewInstance(t.recommand_route.toMutableList())
                // Each load installs a new listener that reads from this response's
                // recommand_route, so positions match the list just set.
                recommendAdapter.setOnItemClickListener { adapter, view, position ->
                    requireActivity().startActivity<PlayerActivity>(
                        PlayerActivity.ID to t.recommand_route[position].exhibit_id
                    )
                }
                //展示基本陈列路线

                exhibitionAdapter.setNewInstance(t.exhibit_room_route.toMutableList())
                exhibitionAdapter.setOnItemClickListener { adapter, view, position ->
                    requireActivity().startActivity<ExhibitionDetailActivity>(
                        ExhibitionDetailActivity.ID to t.exhibit_room_route[position].exhibit_room_id,
                        ExhibitionDetailActivity.TITLE to t.exhibit_room_route[position].title
                    )
                }
                //展示青铜
                val exhibitionQingToneList = mutableListOf<QingTongListBean>()
                // A header item is built from the qingtong section itself, with exhibit id -1, and
                // placed at position 0. This shifts every exhibit by one: with two exhibits there
                // are three items, and position 2 is exhibit_list[1].
                exhibitionQingToneList.add(QingTongListBean(t.qingtong.title,t.qingtong.list_img,-1))
                exhibitionQingToneList.addAll(t.qingtong.exhibit_list)
                qingtongAdapter.setNewInstance(exhibitionQingToneList)
                qingtongAdapter.setOnItemClickListener { adapter, view, position ->
                    if (position == 0){
                        requireActivity().startActivity<WebActivity>(
                            WebActivity.URL to t.qingtong.url,
                            WebActivity.TITLE to t.qingtong.title
                        )
                    }else{
                        // The id is read from the combined list, not exhibit_list, so the header
                        // offset is already accounted for.
                        requireActivity().startActivity<PlayerActivity>(
                            PlayerActivity.ID to exhibitionQingToneList[position].exhibit_id.toString()
                        )
                    }
                }
                // The more link hides when there are no exhibits, but the header item still shows
                // and opens the web page.
                requireView().findViewById<TextView>(R.id.qingtongMore).visibility = if (t.qingtong.exhibit_list.isEmpty()) View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.qingtongMore).setOnClickListener {
                    requireActivity().startActivity<QingTongListActivity>(
                        QingTongListActivity.ID to t.qingtong.exhibit_room_id
                    )
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                hideLoadingDialog()
                showErrorDialog(requireActivity(),errorMsg)
                // Only timeout and no-connection codes swap in the retry panel; other errors show
                // just the dialog and leave the panels as they were.
                if (code == ApiException.code_TimeOut || code == ApiException.code_UnConnected){
                    requireView().findViewById<LinearLayout>(R.id.retryPanel).visibility = View.VISIBLE
                    requireView().findViewById<ScrollView>(R.id.dataPanel).visibility = View.GONE
                }
            }

        }, lifecycle))
    }
}
