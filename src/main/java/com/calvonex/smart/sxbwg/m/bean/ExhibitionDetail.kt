package com.calvonex.smart.sxbwg.m.bean

//展览详情
data class ExhibitionDetail(
        var html_url: String,
        var title: String,
        var desc: String,
        var quanjing: String,
        var img: List<String>,
        var recommand_exhibits: List<RecommandRoute>//推荐线路集合
)
