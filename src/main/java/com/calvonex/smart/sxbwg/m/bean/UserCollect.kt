package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

/**
 * 用户收藏的内容总类
 */
data class UserCollect(var exhibit: List<Collect>,
                       var exhibit_room: List<ExhibitionCollect>): Serializable {

}
