/*
 * Serializable exhibit point on a route, holding its floor, viewed and unviewed images and a y/x
 * position, which converts into RecommendRouteExhibit singly or per list.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable
import java.util.ArrayList

data class ExhibitionRouteExhibit(
    var title: String,//展品名称
    var floor_num: Int, //楼层
    var exhibit_id: String, //展品id
    var unlooked_poi_img: String,    // 未浏览的展品图
    var looked_poi_img: String,      // 浏览过的展品图
    var y: Double,//展品位置
    var x: Double//展品位置

) : Serializable {
    /**
     * The extra RecommendRouteExhibit fields get empty strings and 0, and y is passed before x,
     * matching the constructor order here.
     */
    fun transformRcommend(): RecommendRouteExhibit {
        return RecommendRouteExhibit(
            "", title, floor_num, exhibit_id,
            unlooked_poi_img, looked_poi_img, y, x, 0, "", ""
        )
    }

    companion object {
        /**
         * Keeps input order, and an empty input yields an empty list.
         */
        fun transformList(dataList: List<ExhibitionRouteExhibit>): List<RecommendRouteExhibit> {
            var list = ArrayList<RecommendRouteExhibit>()
            for (item in dataList) {
                list.add(item.transformRcommend())
            }
            return list
        }
    }
}
