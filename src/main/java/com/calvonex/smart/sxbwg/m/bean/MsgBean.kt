/*
 * Holds a date with a list of message entries, each linking to a url and carrying extra string
 * parameters in ActParam.
 */
package com.calvonex.smart.sxbwg.m.bean

import java.io.Serializable

data class MsgBean(
    var date: String,
    var data: List<Data>
) {
    data class Data(
        var id: Int,
        var title: String,
        var time: String,
        var url: String,
        var aid: Int,
        var act_param: ActParam
    ) {
        /**
         * Every field here is a String, including aid, unlike the Int aid on Data.
         */
        data class ActParam(
            var cid: String,
            var aid: String,
            var title: String,
            var default_img: String,
            var url: String,
            var third_url: String,
            var if_third_url: String,
            var if_commentcate: String
        )
    }

    /**
     * Implements Serializable, unlike MsgBean and Data.
     */
    data class PushMsg(
        var send_type: String,
        var send_content: String,
        var act_param: ActParam
    ) : Serializable
}
