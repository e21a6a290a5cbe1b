/*
 * Declares the presenter and view pair for the map screen. The presenter's loaders take a floor
 * number, a route id and an exhibits string as needed, plus a Lifecycle. The view's show methods
 * take the results: floor markers together with their routes, located markers, floor info,
 * facilities, or a new floor number for the switch dialog. checkNumToLocate takes a count, a
 * distance, an RSSI value and a floor number.
 */
package com.calvonex.smart.sxbwg.m.ui.fragment.map2

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.calvonex.smart.sxbwg.m.base.BasePresenter
import com.calvonex.smart.sxbwg.m.base.BaseView
import com.calvonex.smart.sxbwg.m.bean.MapFacility
import com.calvonex.smart.sxbwg.m.bean.MapInfo
import com.calvonex.smart.sxbwg.m.bean.MapMarker
import com.calvonex.smart.sxbwg.m.bean.RouteInfo

interface MapContract {

    /**
     * Every loader returns Unit except loadAllMajors, which is the only method here that hands a
     * list straight back to its caller.
     */
    interface Presenter : BasePresenter {
        /**
         * 根据floor_num及road_id加载推荐路线上藏品id
         */
        fun loadRecommendRouteExhibits(
            floor_num: Int,
            road_id: Int,
            exhibits: String,
            lifecycle: Lifecycle
        )

        /**
         * 根据floor_num加载标注点
         */
        fun loadCurrentMapMarkers(floor_num: Int, lifecycle: Lifecycle)

        /**
         * 加载所有楼层信息
         */
        fun loadMapInfo(lifecycle: Lifecycle)

        /**
         * 加载现有的所有major
         */
        fun loadAllMajors(): List<Int>

        /**
         * 更新藏品状态
         */
        fun updateExhibitStatus(exhibit_id: Int)

        /**
         * 加载地图设施
         */
        fun loadMapFacility(floor_num: Int, road_id: Int, exhibits: String, lifecycle: Lifecycle)
        fun startBaidu(context: Context)
        fun startGaoDe(context: Context)

        /**
         * 判断需要定位点的数量
         */
        fun checkNumToLocate(
            num: Int,
            dis: Double,
            rssi: Int,
            floor_num: Int,
        )

    }

    /**
     * Markers for the current floor arrive in one call together with their route list, so both
     * must be ready before the view is updated.
     */
    interface View : BaseView<Presenter> {
        /**
         * 显示定位的标注点
         */
        fun showLocatedMarkers(mapMarkers: List<MapMarker>)

        /**
         * 显示加载出来的标注点
         */
        fun showCurrentFloorMarkers(mapMarkers: List<MapMarker>, routes: List<RouteInfo>)

        /**
         * 显示楼层信息
         */
        fun showMapInfo(infos: List<MapInfo>)

        /**
         * 显示切换楼层对话框
         */
        fun showToggleFloorDialog(newFloor: Int)

        /**
         * Takes a failure as a numeric code plus message text, the same pair that
         * OnResultCallBack.onError receives.
         */
        fun showErrorMessage(code: Int, errorMsg: String)

        /**
         * 显示地图设施
         */
        fun showMapFacility(list: List<MapFacility>)
    }

}
