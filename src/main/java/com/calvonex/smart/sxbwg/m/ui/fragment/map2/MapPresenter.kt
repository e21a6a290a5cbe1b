/*
 * Presents map data to a view: it fetches map info, recommended-route markers, facilities and
 * cabinet markers through HttpManager, caches markers, per-floor routes and device majors in
 * memory, and hands one floor at a time to the view. Markers are enriched on a background thread,
 * which marks them read from ExhibitStatusDB and collects their device majors, and then the UI
 * thread filters them by floor. checkNumToLocate matches a detected major and distance against
 * these cached marker devices. updateExhibitStatus persists reads and marks the cached markers.
 * isMapFacilityShowing lets loadMapFacility alternate between the facility layer and the route
 * markers, and two helpers open the Baidu or Gaode map apps when installed.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.calvonex.smart.sxbwg.m.base.App
import com.calvonex.smart.sxbwg.m.base.setLastNum
import com.calvonex.smart.sxbwg.m.bean.MapFacility
import com.calvonex.smart.sxbwg.m.bean.MapInfo
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.bean.RecommendRoute
import com.calvonex.smart.sxbwg.m.bean.RouteList
import com.calvonex.smart.sxbwg.m.repository.local.ExhibitStatusDB
import com.calvonex.smart.sxbwg.m.repository.remote.HttpManager
import com.calvonex.smart.sxbwg.m.repository.remote.callback.OnResultCallBack
import com.calvonex.smart.sxbwg.m.repository.remote.subscriber.HttpSubscriber
import com.calvonex.smart.sxbwg.m.utils.log
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MapPresenter(view: MapContract.View) :MapContract.Presenter {
    var mView :MapContract.View = view
    /**
     * Cached markers for every floor, refilled by the route and marker loads and read by the floor
     * filters, locate matching and read updates. Kotlin's filter passes these same element objects
     * to the view, so an is_read change here also reaches markers the view already holds.
     */
    private var allMarkers =  mutableListOf<MapMarker>()
    /**
     * Per-floor routes from the last route response, from which the shown floor's route_info is
     * picked.
     */
    private var roadList = mutableListOf<RouteList>()
    /**
     * Distinct device majors across loaded markers; entries are only added and never removed, so
     * majors from an earlier response stay after the marker cache is replaced.
     */
    private var allMajors = mutableListOf<Int>()
    /**
     * True only while the facility layer is shown; set after a non-empty facility response and
     * reset whenever markers are loaded or shown again.
     */
    var isMapFacilityShowing = false
    private lateinit var exhibitStatusDB: ExhibitStatusDB
    /**
     * Package names used both to check installation and to pin the view intent to that app.
     */
    private val BAIDU_PACKAGE = "com.baidu.BaiduMap"
    private val GAODE_PACKAGE = "com.autonavi.minimap"

    init {
        // Registers itself on the view during construction, so the view holds its presenter before
        // any load call.
        mView.setPresenter(this)
        exhibitStatusDB = ExhibitStatusDB(App.instance,ExhibitStatusDB.DB_NAME,null,ExhibitStatusDB.DB_VERSION)
    }

    /**
     * Passes the map info list straight to the view; the subscriber is bound to the given
     * lifecycle and errors go to showErrorMessage.
     */
    override fun loadMapInfo(lifecycle: Lifecycle) {
        HttpManager.loadMapInfo(HttpSubscriber(object : OnResultCallBack<List<MapInfo>>() {
            override fun onSuccess(t: List<MapInfo>) {
                mView.showMapInfo(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mView.showErrorMessage(code,errorMsg)
            }
        },lifecycle))
    }

    /**
     * Shows the given floor's markers and route. When road_id is 999, the exhibits string drives a
     * separate request; other ids are requested only while a cache is empty. Every path turns the
     * loading indicator off again.
     */
    override fun loadRecommendRouteExhibits(floor_num: Int, road_id: Int,exhibits :String,lifecycle: Lifecycle) {
        mView.setLoadingIndicator(true)
        // This branch requests the data every time and replaces what is already cached.
        if(road_id == 999) {
            //加载带问题的推荐路线
            HttpManager.loadRecommendRouteExhibitsByProblem(
                HttpSubscriber(object : OnResultCallBack<RecommendRoute>() {
                    override fun onSuccess(t: RecommendRoute) {
                        mView.setLoadingIndicator(false)
                        //获取到数据
                        isMapFacilityShowing = false
                        // An empty cabinet_list leaves the caches and the view untouched apart
                        // from the indicator, which is already off.
                        if (t.cabinet_list.isNotEmpty()) {
                            // Caches are changed on a background thread, and the floor filter runs
                            // afterwards on the UI thread inside uiThread, so it sees the refilled
                            // lists.
                            doAsync {
                                roadList.clear()
                                allMarkers.clear()
                                roadList.addAll(t.route_list)
                                allMarkers.addAll(t.cabinet_list)
                                allMarkers.forEach {
                                    //检查是否被阅读过
                                    val list = exhibitStatusDB.queryAllExhibitId()
                                    if (list.size > 0 && list.contains(it.exhibit_cabinet_id)) {
                                        it.is_read = 1
                                    }
                                    //将所有的major添加进数组中
                                    it.device_info.forEach { physicalDevice ->
                                        if (!allMajors.contains(physicalDevice.major)) {
                                            allMajors.add(physicalDevice.major)
                                        }
                                    }
                                }
                                uiThread {
                                    val list =
                                        allMarkers.filter { it.floor_num.toInt() == floor_num }
                                    // first throws NoSuchElementException if the response holds no
                                    // route for this floor.
                                    val floorRoute = roadList.first { it.floor_num == floor_num }
                                    mView.showCurrentFloorMarkers(
                                        list,
                                        floorRoute.route_info
                                    )
                                }
                            }
                        }
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        mView.setLoadingIndicator(false)
                        mView.showErrorMessage(code, errorMsg.log())
                    }
                }, lifecycle), exhibits
            )
        }else {
            // Once markers and routes are cached, the current floor is filtered from memory
            // without a request.
            if (allMarkers.isNullOrEmpty() || roadList.isEmpty()) {
                HttpManager.loadRecommendRouteExhibits(
                    HttpSubscriber(object : OnResultCallBack<RecommendRoute>() {
                        override fun onSuccess(t: RecommendRoute) {
                            mView.setLoadingIndicator(false)
                            //获取到数据
                            isMapFacilityShowing = false
                            if (t.cabinet_list.isNotEmpty()) {
                                doAsync {
                                    // Routes are appended without clearing; this branch runs only
                                    // when a cache is empty.
                                    roadList.addAll(t.route_list)
                                    // Markers cached without routes (loadCurrentMapMarkers) are
                                    // replaced by the route's own.
                                    allMarkers.clear()
                                    allMarkers.addAll(t.cabinet_list)
                                    allMarkers.forEach {
                                        //检查是否被阅读过
                                        val list = exhibitStatusDB.queryAllExhibitId()
                                        if (list.size > 0 && list.contains(it.exhibit_cabinet_id)) {
                                            it.is_read = 1
                                        }
                                        //将所有的major添加进数组中
                                        it.device_info.forEach { physicalDevice ->
                                            if (!allMajors.contains(physicalDevice.major)) {
                                                allMajors.add(physicalDevice.major)
                                            }
                                        }
                                    }
                                    uiThread {
                                        val list =
                                            allMarkers.filter { it.floor_num.toInt() == floor_num }
                                        val floorRoute = roadList.first { it.floor_num == floor_num }
                                        mView.showCurrentFloorMarkers(
                                            list,
                                            floorRoute.route_info
                                        )
                                    }
                                }
                            }
                        }

                        override fun onError(code: Int, errorMsg: String) {
                            mView.setLoadingIndicator(false)
                            mView.showErrorMessage(code, errorMsg.log())
                        }
                    }, lifecycle), road_id
                )
            } else {
                // Cached path: no request is made and road_id is not consulted, so the floor is
                // served from whichever route was loaded earlier.
                mView.setLoadingIndicator(false)
                isMapFacilityShowing = false
                val list =
                    allMarkers.filter { it.floor_num.toInt() == floor_num }
                val floorRoute = roadList.first { it.floor_num == floor_num }
                mView.showCurrentFloorMarkers(
                    list,
                    floorRoute.route_info
                )
            }
        }
    }

    /**
     * Fills the marker cache without routes, and only when it is empty; the view gets only the
     * indicator change, no markers. A later non-999 loadRecommendRouteExhibits still requests,
     * because roadList stays empty, and replaces these markers.
     */
    override fun loadCurrentMapMarkers(floor_num :Int,lifecycle: Lifecycle) {
        mView.setLoadingIndicator(true)
        if (allMarkers.isNullOrEmpty()){
            //请求网络，获取展柜数据
            HttpManager.loadCurrentMapMarkers(HttpSubscriber(object : OnResultCallBack<List<MapMarker>>() {
                override fun onSuccess(t: List<MapMarker>) {
                    mView.setLoadingIndicator(false)
                    //获取到数据
                    isMapFacilityShowing = false
                    if(t.isNotEmpty()) {
                        doAsync {
                            // Appends without clearing; this branch runs only on an empty cache.
                            allMarkers.addAll(t)
                            allMarkers.forEach {
                                //检查是否被阅读过
                                val list = exhibitStatusDB.queryAllExhibitId()
                                if (list.size > 0 && list.contains(it.exhibit_cabinet_id)) {
                                    it.is_read = 1
                                }
                                //将所有的major添加进数组中
                                it.device_info.forEach { physicalDevice ->
                                    if (!allMajors.contains(physicalDevice.major)) {
                                        allMajors.add(physicalDevice.major)
                                    }
                                }
                            }
                            uiThread {
                            }
                        }
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    mView.setLoadingIndicator(false)
                    mView.showErrorMessage(code,errorMsg.log())
                }
            },lifecycle),0)
        }else{
            // Cache already filled: nothing is requested and the facility flag is reset.
            mView.setLoadingIndicator(false)
            isMapFacilityShowing = false
        }
    }

    /**
     * Persists the ID as a string, then marks every cached marker with that cabinet ID; markers
     * loaded later pick up the status from the database during enrichment.
     */
    override fun updateExhibitStatus(exhibit_id: Int) {
        //更新已读
        exhibitStatusDB.insertExhibitId(exhibit_id.toString())
        //将已读展品设置为已读状态
        allMarkers.forEach {
            if (it.exhibit_cabinet_id == exhibit_id) {
                it.is_read = 1
            }
        }
    }

    /**
     * Works as a toggle: while facilities are hidden it fetches them for floor_num; while shown,
     * it shows the route markers again through loadRecommendRouteExhibits, which clears the flag.
     * road_id and exhibits are used only on that second path.
     */
    override fun loadMapFacility(floor_num: Int, road_id: Int,exhibits :String,lifecycle: Lifecycle) {
        if(!isMapFacilityShowing){
            mView.setLoadingIndicator(true)
            HttpManager.loadMapFacility(HttpSubscriber(object : OnResultCallBack<List<MapFacility>>() {
                override fun onSuccess(t: List<MapFacility>) {
                    mView.setLoadingIndicator(false)
                    // An empty list reports code -1 and leaves the flag false, so the next call
                    // fetches facilities again.
                    if(t.isEmpty()){
                        mView.showErrorMessage(-1, "当前楼层暂无服务设施")
                    }else {
                        isMapFacilityShowing = true
                        mView.showMapFacility(t)
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    mView.setLoadingIndicator(false)
                    mView.showErrorMessage(code, errorMsg.log())
                }
            },lifecycle),floor_num)
        }else{
            loadRecommendRouteExhibits(floor_num,road_id,exhibits,lifecycle)
        }
    }

    /**
     * Returns the live list itself as a read-only view, so callers see majors added later by
     * background enrichment.
     */
    override fun loadAllMajors(): List<Int> {
        return allMajors
    }

    override fun checkNumToLocate(num: Int, dis :Double, rssi: Int,floor_num : Int) {
        Log.e("TAG", "checkNumToLocate: --------------------------------" + num)
        // A marker matches when one of its devices has major equal to num and dis is no more than
        // that device's distance: num 12 with dis 2.5 matches a device with major 12 and distance
        // 3.0 but not one with distance 2.0.
        doAsync {
            //定位检索结果为有，显示标签,没有对应展柜则不显示
            val tempList = this@MapPresenter.allMarkers.filter { marker ->
                marker.device_info.any { num == it.major && dis <= it.distance }
            }
            uiThread {
                if(tempList.isNotEmpty()) {
                    //保存最新的检索结果
                    num.setLastNum()
                    Log.e("MyTest1","onHandleNum:有后台对应的展柜 ".log())
                    // A match on another floor wins over matches on this floor: the view is asked
                    // to switch to the first such marker's floor and no markers are shown. With
                    // matches on floors 2 and 3 while floor 2 is shown, the dialog offers floor 3.
                    val marker = tempList.firstOrNull{ it.floor_num.toInt() != floor_num}
                    if(marker != null) {
                        Log.e("MyTest1","onHandleNum:集合中是否存在不是当前楼层的marker".log())
                        //存在其他楼层的展柜，弹出切换楼层的dialog
                        mView.showToggleFloorDialog(marker.floor_num.toInt())
                    } else {
                        //展厅相同，直接显示要显示的点
                        Log.e("MyTest1","onHandleNum:显示讲解点$num------------------------- ".log())
                        // Every match is on the current floor here, so the whole list is shown.
                        mView.showLocatedMarkers(tempList)
                    }
                } else {
                    // No match: nothing is shown and the last number is left unchanged.
                    Log.e("MyTest1","onHandleNum:没有后台对应的展柜或者距离太远$dis".log())
                }
            }
        }
    }

    /**
     * Only when the package is installed is a VIEW intent pinned to it with setPackage, so only
     * that app can resolve it; otherwise a short toast is shown through the application instance.
     */
    override fun startBaidu(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (isAppInstalled(context, BAIDU_PACKAGE)) {
            val uri = Uri.parse("baidumap://map/show?center=37.871507,112.537632&zoom=20")
            intent.setPackage(BAIDU_PACKAGE)
            intent.data = uri
            context.startActivity(intent)
        } else {
            Toast.makeText(App.instance, "未安装百度地图客户端", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same flow as startBaidu, with the Gaode package and its own URI scheme.
     */
    override fun startGaoDe(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (isAppInstalled(context,GAODE_PACKAGE)) {
            val uri = Uri.parse("androidamap://viewMap?sourceApplication=示例场馆&poiname=示例场馆&lat=37.865474&lon=112.531199&dev=0")
            intent.setPackage(GAODE_PACKAGE)
            intent.data = uri
            context.startActivity(intent)
        } else {
            Toast.makeText(App.instance, "未安装高德地图客户端", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 检查某包名应用是否已经安装
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        var packageInfo: PackageInfo?

        try {
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }

        return packageInfo != null
    }

}
