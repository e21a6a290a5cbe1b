/*
 * Groups the home payload's banner and route lists with one QingtongBean.
 */
package com.calvonex.smart.sxbwg.m.bean

data class HomeRouteBean(
    var banner_list: List<BannerList>,
    var recommand_route: List<RecommandRoute>,
    var exhibit_room_route: List<ExhibitRoomRoute>,
    var qingtong: QingtongBean
)
